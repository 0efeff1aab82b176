package com.renralix.appstore.commons.codec.bean;

/**
 * 描述当前下包响应类，服务器端返回的字节流解码后得到的对象的基类
 * <p>
 * Subclasses need a no-argument constructor (any visibility); decoding fills only the fields
 * the subclass itself declares.
 */
public abstract class AbsInPacket {

}
