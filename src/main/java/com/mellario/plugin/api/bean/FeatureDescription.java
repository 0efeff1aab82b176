/*
 * Immutable feature name and version; DynamicPluginInitMgr indexes providers and dependencies by
 * the name alone.
 */
package com.mellario.plugin.api.bean;

public class FeatureDescription {

    private final String _featureName;
    private final int _version;

    public FeatureDescription(final String featureName, final int version) {
        this._featureName = featureName;
        this._version = version;
    }

    public String getFeatureName() {
        return _featureName;
    }

    public int getVersion() {
        return _version;
    }

}
