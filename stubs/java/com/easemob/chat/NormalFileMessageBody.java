// Stand-in for the EaseMob chat SDK (com.easemob.chat): the body of a message that carries a file.
package com.easemob.chat;

import java.io.File;

/**
 * 普通文件消息体
 */
public class NormalFileMessageBody extends FileMessageBody {

	private final String fileName;

	public NormalFileMessageBody(File file) {
		super(file.getAbsolutePath());
		fileName = file.getName();
	}

	/** 文件名 */
	public String getFileName() {
		return fileName;
	}
}
