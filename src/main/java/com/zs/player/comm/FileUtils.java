/*
 * Checks and deletes files by path; deleteFile returns false for a directory or a missing path and
 * deletes nothing.
 */
package com.zs.player.comm;

import java.io.File;

/**
 * 按绝对路径判断、删除文件
 */
public class FileUtils {

	public static boolean isExistsFile(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
