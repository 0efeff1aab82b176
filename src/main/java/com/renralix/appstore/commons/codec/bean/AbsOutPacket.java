/*
 * Serializes a request packet subclass into TLV-encoded bytes via CodecUtils and writes them out
 * as the HTTP entity body.
 */
package com.renralix.appstore.commons.codec.bean;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

/**
 * 描述当前上包请求类，把上送的数据信息以数据流方式写入流，输出到服务器端
 */
public abstract class AbsOutPacket extends BasicHttpEntity {
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if(outstream == null) {
			return;
		}
		try {
			byte[] out = CodecUtils.encode(this, new BeanCodecSupportTLV());
			if(out == null) {
				throw new TLVException("编码时出现错误!");
			}
			outstream.write(out, 0, out.length);
			outstream.flush();
			
		} catch (IOException e) {
			// IOExceptions pass through unchanged; any other failure, including the TLVException
			// above, becomes an IOException that keeps only its message.
			throw e;
		} catch (Exception e) {
			throw new IOException("writeTo:" + e.getMessage());
		}
	}

}
