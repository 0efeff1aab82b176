/*
 * Plugin states returned by IPluginStatusManager; NULL is one of the values.
 */
package com.mellario.plugin.api.util;

public enum PluginStatus {
    NULL, NOTDEFINED, NOTSTARTED, DOWNLOADED, READYSTARTED, STARTED
}
