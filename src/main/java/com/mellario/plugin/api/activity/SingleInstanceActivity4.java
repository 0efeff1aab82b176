package com.mellario.plugin.api.activity;

/**
 * launchMode为singleInstance的ShardActivity，由ActivityAssignerImpl按序号分配
 */
public class SingleInstanceActivity4 extends ShardActivity implements ISingleInstance {
}
