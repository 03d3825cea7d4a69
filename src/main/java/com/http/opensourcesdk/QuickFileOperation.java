/*
 * Reads and writes user-info files as JSON maps in the app's private "conf" directory. Read and
 * write failures are printed and not thrown, so callers see null from a read and nothing from a
 * failed write.
 */
package com.http.opensourcesdk;

import android.content.Context;

import com.brariren.MyApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** 用户信息文件 (JSON) 的读写 */
public class QuickFileOperation {

	/** 键不存在或值为 null 时返回 "" */
	public static Object getObjByKey(Map<String, Object> aDict, String aKey) {
		Object value = aDict.get(aKey);
		// Lets callers call toString on the value without a null check.
		return value == null ? "" : value;
	}

	/** 应用私有的配置目录 */
	public static String GetConfDir() {
		// getDir creates the directory if it does not exist yet.
		return MyApplication.getInstance().getDir("conf", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/** 文件不存在或读不出时返回 null */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> FileToMap(String aPath) {
		File file = new File(aPath);
		if (!file.exists()) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
			try {
				// A file holding only the JSON literal null also gives null.
				return new Gson().fromJson(reader, HashMap.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void MapToFile(Map<String, Object> aDict, String aPath) {
		try {
			// Replaces any existing file; a failure can leave it partly written.
			Writer writer = new OutputStreamWriter(new FileOutputStream(aPath), StandardCharsets.UTF_8);
			try {
				new Gson().toJson(aDict, writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void DeleteFile(String aPath) {
		// The delete result is ignored; a missing file is not an error.
		new File(aPath).delete();
	}
}
