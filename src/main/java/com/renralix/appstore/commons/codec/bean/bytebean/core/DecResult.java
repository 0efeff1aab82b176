/*
 * Carries the object a decode produced, set once at construction and returned unchanged by
 * getValue.
 */
package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 解码结果
 */
public class DecResult {

    private final Object value;

    public DecResult(Object value) {
        this.value = value;
    }

    /**
     * 获取解码得到的java对象
     */
    public Object getValue() {
        return value;
    }
}
