package com.mellario.plugin.api.activity;

/**
 * 标记singleInstance启动模式的Activity
 */
public interface ISingleInstance {
}
