/*
 * A PluginDescription subtype with no fields of its own; entries parsed from "apiplugins" get this
 * type, so they never equal a plain PluginDescription.
 */
package com.mellario.plugin.api.bean;

public class ApiPluginDescription extends PluginDescription {

	public ApiPluginDescription(String pluginId, String md5, String url, String entrance, String description, int version) {
		// Dependencies and capabilities default to null.
		super(pluginId, md5, url, entrance, description, version, null, null);
	}

	public ApiPluginDescription(String pluginId, String md5, String url, String entrance, String description, int version, FeatureDescription[] pluginDepts, FeatureDescription[] capability) {
		super(pluginId, md5, url, entrance, description, version, pluginDepts, capability);
	}

}
