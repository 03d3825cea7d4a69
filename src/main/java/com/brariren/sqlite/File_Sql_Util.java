/*
 * Reads and writes one list of maps as a Java-serialized file. Reading goes through
 * ListInputStream, which accepts only a few collection classes and classes directly in java.lang.
 * Read failures of any kind give null and write failures are only printed, so callers treat a bad
 * file like an absent one.
 */
package com.brariren.sqlite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

/** 列表文件: 一个序列化的 ArrayList<HashMap<String,Object>> */
public class File_Sql_Util {

	/** 文件不存在或读不出时返回 null */
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, Object>> getDateFromSDcard(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			// Any class outside the allowed set makes readObject throw, and the catch below turns
			// that into null.
			ObjectInputStream in = new ListInputStream(new FileInputStream(file));
			try {
				return (ArrayList<HashMap<String, Object>>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveDateToSDcard(ArrayList<HashMap<String, Object>> list, String path) {
		File file = new File(path);
		// Creates missing parent directories so the first save into a new directory works.
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 文件在公共存储上: 只接受列表、表和 java.lang 的值
	private static class ListInputStream extends ObjectInputStream {
		ListInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName();
			// Example: "java.lang.String" passes, but "java.lang.reflect.Proxy" fails because it
			// has another dot after the java.lang. prefix.
			boolean ok = name.equals("java.util.ArrayList") || name.equals("java.util.HashMap")
					|| name.equals("java.util.LinkedHashMap")
					|| (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0);
			if (!ok) {
				throw new InvalidClassException(name, "unexpected class in list file");
			}
			return super.resolveClass(desc);
		}
	}
}
