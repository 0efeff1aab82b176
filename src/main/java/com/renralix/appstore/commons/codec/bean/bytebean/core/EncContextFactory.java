package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 编码上下文工厂
 */
public class EncContextFactory {

    /**
     * 创建编码上下文
     * 
     * @param bean 待编码的java对象
     * @param type 按该类声明的字段编码
     * @param extra unused, callers pass null
     */
    public EncContext createEncContext(Object bean, Class<?> type, Object extra) {
        return new EncContext(bean, type);
    }
}
