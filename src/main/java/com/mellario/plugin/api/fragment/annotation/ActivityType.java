package com.mellario.plugin.api.fragment.annotation;

/**
 * <p>
 * 描述Activity的类型
 * </p>
 */
public enum ActivityType{
    //原型
    PROTOTYPE,
    //单例
    SINGLETON,
    //透明
    TRANSPARENT,

    /**
     * These values are passed to IActivityAssigner.assignAcitivity through the typed
     * FGUtil.registerFragment overload.
     */
    SINGLETOP,
    SINGLETASK;   

}
