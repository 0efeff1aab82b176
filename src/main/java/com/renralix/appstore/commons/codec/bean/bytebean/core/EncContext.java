/*
 * Holds an object to encode and the Class to encode it by; both are set once in the constructor
 * and returned unchanged by the getters.
 */
package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 编码上下文：待编码的java对象及按哪个类的字段编码
 */
public class EncContext {

    private final Object bean;
    private final Class<?> type;

    public EncContext(Object bean, Class<?> type) {
        this.bean = bean;
        this.type = type;
    }

    public Object getBean() {
        return bean;
    }

    public Class<?> getType() {
        return type;
    }
}
