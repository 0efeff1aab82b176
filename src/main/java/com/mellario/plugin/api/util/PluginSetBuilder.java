/*
 * Turns a parsed plugin description JSON object into a PluginSetDescription. The top-level builder
 * reads the plugin, API plugin, main entrance and shared feature sections, then the set version,
 * and hands each entry to a private builder that reads that object's keys. Any JSONException,
 * including one for a missing required key, is rethrown unchecked. For example,
 * {"plugins":[],"version":3} yields an empty plugin array, null API plugins, entrance and shared
 * features, version 3 and business version "".
 */
package com.mellario.plugin.api.util;

import android.util.Log;

import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.FeatureDescription;
import com.mellario.plugin.api.bean.MainEntranceDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSetBuilder {

    private static final String TAG = PluginSetBuilder.class.getName();

    public static PluginSetDescription buildPluginSetDescription(final JSONObject json) {
        try {
            PluginDescription[] plugins = null;
            // "plugins" and "version" are required: getJSONArray and getInt throw when the key is
            // missing, which ends the whole parse.
            JSONArray pluginArr = json.getJSONArray("plugins");
            if (pluginArr != null) {
                plugins = new PluginDescription[pluginArr.length()];
                for (int i = 0; i < plugins.length; i++) {
                    plugins[i] = buildPluginDescription(pluginArr.getJSONObject(i));
                }
            }
            ApiPluginDescription[] apiPlugins = null;
            // Optional sections use opt* lookups and stay null when absent, so code reading the
            // result must allow for null.
            JSONArray apiPluginArr = json.optJSONArray("apiplugins");
            if (apiPluginArr != null) {
                apiPlugins = new ApiPluginDescription[apiPluginArr.length()];
                for (int i = 0; i < apiPlugins.length; i++) {
                    apiPlugins[i] = buildApiPluginDescription(apiPluginArr.getJSONObject(i));
                }
            } else {
                Log.w(TAG, "业务插件API为空");
            }
            MainEntranceDescription mainEntrance = null;
            JSONObject entranceJsonObject = json.optJSONObject("mainentrance");
            if (entranceJsonObject != null) {
                // An entrance object that is present must have both "featurename" and "method";
                // otherwise the parse fails even though the section itself is optional.
                mainEntrance = buildMainEntrance(entranceJsonObject);
            } else {
                Log.w(TAG, "插件应用主入口当前为空，需要在当前的应用外壳里显示调用入口");
            }

            JSONArray commonFeatureArray = json.optJSONArray("commonfeatures");
            FeatureDescription[] commonFeatures = null;
            if (commonFeatureArray != null) {
                commonFeatures = new FeatureDescription[commonFeatureArray.length()];
                for (int i = 0; i < commonFeatures.length; i++) {
                    commonFeatures[i] = buildFeatureDescription(commonFeatureArray.getJSONObject(i));
                }
            }
            int version = json.getInt("version");
            // An explicit 0 is rejected with its own RuntimeException, separate from the
            // JSONException wrapping; negative values are accepted.
            if (version == 0) {
                throw new RuntimeException("插件描述文件版本为0，请检查插件描述文件是否正确");
            }
            // Defaults to an empty string when the key is absent.
            String bizVersion = json.optString("bizVersion", "");

            return new PluginSetDescription(plugins, apiPlugins, mainEntrance, commonFeatures, version, bizVersion);
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static MainEntranceDescription buildMainEntrance(final JSONObject json) throws JSONException {
        final String featurename = json.getString("featurename");
        final String method = json.getString("method");
        return new MainEntranceDescription(featurename, method);
    }

    /**
     * Reads the same keys as buildPluginDescription; only the resulting type differs, which
     * matters because PluginDescription.equals compares classes.
     */
    private static ApiPluginDescription buildApiPluginDescription(final JSONObject json) throws JSONException {
        String pluginId = json.getString("pluginid");
        // "md5" and "description" are optional and become empty strings when absent; since md5
        // takes part in equality, a missing md5 and an empty one compare equal.
        String md5 = json.optString("md5");
        String url = json.getString("url");
        String entrance = json.getString("entrance");
        String description = json.optString("description");
        int version = json.getInt("version");

        FeatureDescription[] pluginDepts = null;
        FeatureDescription[] capability = null;
        // "deps" and "capability" stay null when absent, but become empty arrays when present and
        // empty.
        JSONArray depsArr = json.optJSONArray("deps");
        if (depsArr != null) {
            pluginDepts = new FeatureDescription[depsArr.length()];
            for (int i = 0; i < pluginDepts.length; i++) {
                pluginDepts[i] = buildFeatureDescription(depsArr.getJSONObject(i));
            }
        }
        JSONArray capbilityArr = json.optJSONArray("capability");
        if (capbilityArr != null) {
            capability = new FeatureDescription[capbilityArr.length()];
            for (int i = 0; i < capability.length; i++) {
                capability[i] = buildFeatureDescription(capbilityArr.getJSONObject(i));
            }
        }
        return new ApiPluginDescription(pluginId, md5, url, entrance, description, version, pluginDepts, capability);
    }

    /**
     * Required keys are "pluginid", "url", "entrance" and "version"; each dependency or capability
     * entry must itself have "featurename" and "version".
     */
    private static PluginDescription buildPluginDescription(final JSONObject json) throws JSONException {
        String pluginId = json.getString("pluginid");
        String md5 = json.optString("md5");
        String url = json.getString("url");
        String entrance = json.getString("entrance");
        String description = json.optString("description");
        int version = json.getInt("version");

        FeatureDescription[] pluginDepts = null;
        FeatureDescription[] capability = null;
        JSONArray depsArr = json.optJSONArray("deps");
        if (depsArr != null) {
            pluginDepts = new FeatureDescription[depsArr.length()];
            for (int i = 0; i < pluginDepts.length; i++) {
                pluginDepts[i] = buildFeatureDescription(depsArr.getJSONObject(i));
            }
        }
        JSONArray capbilityArr = json.optJSONArray("capability");
        if (capbilityArr != null) {
            capability = new FeatureDescription[capbilityArr.length()];
            for (int i = 0; i < capability.length; i++) {
                capability[i] = buildFeatureDescription(capbilityArr.getJSONObject(i));
            }
        }
        return new PluginDescription(pluginId, md5, url, entrance, description, version, pluginDepts, capability);
    }

    /**
     * Both keys are required; a missing one aborts the whole description parse.
     */
    private static FeatureDescription buildFeatureDescription(final JSONObject json) throws JSONException {
        String featureName = json.getString("featurename");
        int version = json.getInt("version");
        return new FeatureDescription(featureName, version);
    }
}
