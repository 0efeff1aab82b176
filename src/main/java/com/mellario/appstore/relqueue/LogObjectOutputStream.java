/*
 * Object stream used to append to an existing file: the header is written only when the file is
 * missing or empty, so one ObjectInputStream can read every appended object.
 */
package com.mellario.appstore.relqueue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class LogObjectOutputStream extends ObjectOutputStream {

	/**
	 * Must be set before construction, because the constructor writes the header.
	 */
	public static File myFile;

	public LogObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	@Override
	protected void writeStreamHeader() throws IOException {
		if (myFile != null) {//文件存在且,文件大小不为0,就跳过头文件的输出
			if (!myFile.exists() || (myFile.exists() && myFile.length() ==0)) {
				//不存在或为空的时候才输出
				super.writeStreamHeader();
			}else{
				super.reset();
			}
		}

	}
}
