package com.mellario.plugin.api.activity;

/**
 * launchMode为singleTask的ShardActivity，见AndroidManifest.xml
 */
public class SingleTaskShardActivity extends ShardActivity {
}
