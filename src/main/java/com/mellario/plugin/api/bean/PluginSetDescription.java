/*
 * Holds one parsed plugin set: ordinary plugins, API plugins, the optional main entrance, shared
 * features, the set's integer version and a business version string. Any array or the entrance can
 * be null when the source omitted it; only the business version can be changed after construction.
 */
package com.mellario.plugin.api.bean;

public class PluginSetDescription {

    private PluginDescription[] _plugins;
    private ApiPluginDescription[] _bizApiPlugins;
    private MainEntranceDescription _mainEntrance;
    private FeatureDescription[] _commonFeatures;
    private int _version;
    private String _bizVersion;

    public PluginSetDescription(final PluginDescription[] plugins, final ApiPluginDescription[] apiplugin, final MainEntranceDescription mainEntrance, final FeatureDescription[] commonFeatures, final int version, final String bizVersion) {
        this._plugins = plugins;
        this._bizApiPlugins = apiplugin;
        this._mainEntrance = mainEntrance;
        this._commonFeatures = commonFeatures;
        this._version = version;
        this._bizVersion = bizVersion;
    }

    /**
     * Null when the description had no "mainentrance" object.
     */
    public MainEntranceDescription getEntranceplugin() {
        return _mainEntrance;
    }

    public PluginDescription[] getPlugins() {
        return _plugins;
    }

    public FeatureDescription[] getCommonFeatures() {
        return _commonFeatures;
    }

    public int getVersion() {
        return _version;
    }

    /**
     * Null, not empty, when the description had no "apiplugins" array.
     */
    public ApiPluginDescription[] getApiPlugins() {
        return _bizApiPlugins;
    }

    public String getBizVersion() {
        return _bizVersion;
    }

    public void setBizVersion(final String bizVersion) {
        this._bizVersion = bizVersion;
    }

}
