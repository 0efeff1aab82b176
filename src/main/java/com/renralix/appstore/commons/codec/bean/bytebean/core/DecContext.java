/*
 * Holds the bytes to decode and the Class to decode them into; both are set once in the
 * constructor and returned unchanged.
 */
package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 解码上下文：待解码的字节流及目标类型
 */
public class DecContext {

    private final byte[] bytes;
    private final Class<?> type;

    public DecContext(byte[] bytes, Class<?> type) {
        this.bytes = bytes;
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Class<?> getType() {
        return type;
    }
}
