/*
 * Static helpers that turn bytes into an AbsInPacket and an AbsOutPacket into bytes, each by
 * asking the given BeanFieldCodec's context factory for a context and letting the codec process
 * it.
 */
package com.renralix.appstore.commons.codec.bean;

import com.renralix.appstore.commons.codec.bean.bytebean.core.BeanFieldCodec;
import com.renralix.appstore.commons.codec.bean.bytebean.core.DecContext;

/**
 * 描述当前工具类，使用编码解码操作
 */
public final class CodecUtils {
    
    private CodecUtils() {}
    
    /**
     * 把字节流转为指定类型的java对象
     */
    public static AbsInPacket decode(byte[] bytes, BeanFieldCodec beanCodec, Class<?> clasz)  {
        
        DecContext decCtx = beanCodec.getDecContextFactory().createDecContext(bytes, clasz, null, null);
        
        // Throws ClassCastException if the decoded value is not an AbsInPacket subtype.
        return (AbsInPacket) beanCodec.decode(decCtx).getValue();
    }
    
    /**
     * 把java对象编码为字节流
     */
    public static byte[] encode(AbsOutPacket bean, BeanFieldCodec beanCodec) throws Exception  {
        
        return beanCodec.encode(beanCodec.getEncContextFactory().createEncContext(bean, bean.getClass(), null));
    }
}
