package com.mellario.plugin.api.activity;

/**
 * launchMode为singleTop的ShardActivity，见AndroidManifest.xml
 */
public class SingleTopShardActivity extends ShardActivity {
}
