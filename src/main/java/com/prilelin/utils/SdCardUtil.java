/*
 * Builds File objects under the external storage root, to create files and directories and to
 * check whether a path exists.
 */
package com.prilelin.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SdCardUtil {

	/**
	 * Ends with a slash, so callers can append a relative path straight after it.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";

	public static File createFile(String dirPath, String filepath) throws IOException{
		File file = new File(SDPATH+"/"+dirPath+"/"+ filepath);
		// This fails with an IOException if the parent directory is missing. The File is returned
		// even when it already existed.
		file.createNewFile();
		return file;
	}
	
	/**
	 * 检查SD卡根目录下的文件是否存在
	 */
	public static boolean checkFileExists(String filepath) {
		File file = new File(SDPATH + filepath);
		return file.exists();
	}

	
	/**
	 * 在SD卡根目录下创建目录
	 */
	public static File createDIR(String dirName) {
		File dir = new File(SDPATH, dirName);
		if (!dir.exists()) {
			// mkdir creates only the last path element, so dirName must not need missing parents.
			dir.mkdir();
		}
		return dir;
	}

}
