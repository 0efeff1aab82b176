package com.mellario.plugin.api.activity;

/**
 * launchMode为singleInstance的ShardActivity，由ActivityAssignerImpl按序号分配
 */
public class SingleInstanceActivity5 extends ShardActivity implements ISingleInstance {
}
