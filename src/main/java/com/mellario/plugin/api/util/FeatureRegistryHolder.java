/*
 * Keeps one process-wide IFeatureRegistry that the static helpers look up; the first registry set
 * is kept until destory clears it.
 */
package com.mellario.plugin.api.util;

import com.mellario.plugin.api.IFeatureRegistry;

public final class FeatureRegistryHolder {

    private static IFeatureRegistry featureRegistry;
    /**
     * 对象加载时候的同步锁
     */
    private static Object lock = new Object();

    public static IFeatureRegistry getFeatureRegisry() {
        return featureRegistry;
    }

    /**
     * 仅在尚未设置时保存注册表，返回当前的注册表
     */
    public static synchronized IFeatureRegistry setFeatureRegisry(IFeatureRegistry featureRegistryImpl) {
        synchronized (lock) {
            // A second call is ignored: setting A and then B returns A, so callers should use the
            // returned registry.
            if (featureRegistry == null) {
                featureRegistry = featureRegistryImpl;
            }
            return featureRegistry;
        }
    }
    
    public static void destory(){
    	synchronized(lock){
    		if(featureRegistry != null){
    			featureRegistry = null;
    		}
    	}
    }

}
