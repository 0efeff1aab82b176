package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 解码上下文工厂
 */
public class DecContextFactory {

    /**
     * 创建解码上下文
     * 
     * @param bytes 待解码的字节流
     * @param type 解码得到的对象的类型
     * @param parent unused, callers pass null
     * @param extra unused, callers pass null
     */
    public DecContext createDecContext(byte[] bytes, Class<?> type, Object parent, Object extra) {
        return new DecContext(bytes, type);
    }
}
