package com.mellario.plugin.api.activity;

/**
 * 透明主题的ShardActivity，见AndroidManifest.xml
 */
public class TransparentActivity extends ShardActivity {
}
