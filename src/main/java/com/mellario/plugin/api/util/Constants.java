/*
 * Shared string keys, file and directory names, and switches for the plugin code.
 */
package com.mellario.plugin.api.util;

public class Constants {

    /**
     * Registry key under which the Android Context is stored and looked up.
     */
    public static final String CONTEXT = "androidContext";
    public static final String REPO_DIR = "repo";
    public static final String DEX_OUTPATH = "dexout";
    public static final String PLUGIN_DESCRIPTION_FILE = "plugin.description";
    public static final String TEMP_DESCRIPTION_FILE = "tempPlugin.description";
    public static final String SPERATE = "-";
    /**
     * Intent extra key that FGUtil uses to carry the fragment name to its host activity.
     */
    public static final String FRAGMENT_NAME_KEY = "_fragment_";
    public static final String PREFIX_PLUGIN_PLATFORM = "com.mellario.plugin";
    /**
     * Not final, so this URL and DEBUG can be reassigned at runtime.
     */
    public static String PLUGIN_HOST_URL = "https://plugin-host.example/master/plugin.description";
    //调试版开关
    public static Boolean DEBUG = true;
    
    public static final int SINGLE_INSTANCE_ACTIVITY_NUM = 10;
    
    public static final String SINGLE_INSTANCE_ACTIVITY_NAME = "com.mellario.plugin.api.activity.SingleInstanceActivity";
}
