/*
 * Record of one plugin: its id, checksum, download URL, entrance, description, version, and the
 * features it depends on and provides. Equality and hashing look only at plugin id, md5, URL and
 * version, so two records that differ only in description, entrance or feature arrays are equal.
 * Every field except the URL is fixed at construction.
 */
package com.mellario.plugin.api.bean;

public class PluginDescription {

    private final String _pluginId;
    private final int _version;
    private final String _md5;
    private String _url;
    private final String _description;
    private final FeatureDescription[] _deptsFeature;
    private final FeatureDescription[] _capability;
    private final String _entrance;

    public PluginDescription(final String pluginId, final String md5, final String downloadUrl, final String entrance, final String description,
            final int version, final FeatureDescription[] pluginDepts, final FeatureDescription[] capability) {
        super();
        this._pluginId = pluginId;
        this._version = version;
        this._md5 = md5;
        this._url = downloadUrl;
        this._description = description;
        this._deptsFeature = pluginDepts;
        this._capability = capability;
        this._entrance = entrance;
    }

    /**
     * Combines the same four fields that equals compares, with null strings counting as 0, so
     * equal objects hash alike. The URL is included and setUrl can change it, so an instance must
     * not be re-pointed while it is held in a hash-based set or used as a map key.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_pluginId == null) ? 0 : _pluginId.hashCode());
        result = prime * result + ((_md5 == null) ? 0 : _md5.hashCode());
        result = prime * result + ((_url == null) ? 0 : _url.hashCode());
        result = prime * result + _version;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: an ApiPluginDescription and a PluginDescription with identical fields
        // are not equal.
        if (getClass() != obj.getClass())
            return false;
        PluginDescription other = (PluginDescription) obj;
        if (_pluginId == null) {
            if (other._pluginId != null)
                return false;
        } else if (!_pluginId.equals(other._pluginId))
            return false;
        if (_md5 == null) {
            if (other._md5 != null)
                return false;
        } else if (!_md5.equals(other._md5))
            return false;
        if (_url == null) {
            if (other._url != null)
                return false;
        } else if (!_url.equals(other._url))
            return false;
        if (_version != other._version)
            return false;
        return true;
    }

    public String getPluginId() {
        return _pluginId;
    }

    /**
     * Returns the stored array itself, so a caller's changes are visible to this object; null when
     * none were given.
     */
    public FeatureDescription[] getCapability() {
        return _capability;
    }

    public int getVersion() {
        return _version;
    }

    public String getMd5() {
        return _md5;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(final String url) {
        this._url = url;
    }

    public String getDescription() {
        return _description;
    }

    public FeatureDescription[] getDeptsFeature() {
        return _deptsFeature;
    }

    public String getEntrance() {
        return _entrance;
    }

}
