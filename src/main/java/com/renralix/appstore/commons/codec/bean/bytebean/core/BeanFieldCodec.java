package com.renralix.appstore.commons.codec.bean.bytebean.core;

/**
 * 描述java对象与字节流之间的编码解码器
 */
public interface BeanFieldCodec {

    /**
     * 获取解码上下文工厂
     */
    DecContextFactory getDecContextFactory();

    /**
     * 获取编码上下文工厂
     */
    EncContextFactory getEncContextFactory();

    /**
     * 把上下文中的字节流解码为java对象
     */
    DecResult decode(DecContext ctx);

    /**
     * 把上下文中的java对象编码为字节流
     */
    byte[] encode(EncContext ctx);
}
