package com.mellario.plugin.api.bean;

/**
 * The set's main entrance: a feature and the name of its no-argument method to call after boot.
 */
public class MainEntranceDescription {

    private final String _featureName;
    private final String _method;

    public MainEntranceDescription(final String featureName, final String method) {
        this._featureName = featureName;
        this._method = method;
    }

    public String getFeatureName() {
        return _featureName;
    }

    public String getMethod() {
        return _method;
    }

}
