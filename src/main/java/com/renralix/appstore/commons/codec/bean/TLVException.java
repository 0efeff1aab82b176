/*
 * Unchecked exception for TLV encoding failures, such as AbsOutPacket getting no bytes back from
 * the codec.
 */
package com.renralix.appstore.commons.codec.bean;

public class TLVException extends RuntimeException {

    private static final long serialVersionUID = 3257284738459775545L;

    public TLVException() {
        super();
    }

    public TLVException(String msg) {
        super(msg);
    }

    public TLVException(Throwable ex) {
        super(ex);
    }

    public TLVException(String msg, Throwable ex) {
        super(msg, ex);
    }

}
