/*
 * Deletes everything inside the app's cache, database and files directories. Each directory itself
 * is kept, and delete failures are ignored.
 */
package com.brariren;

import android.content.Context;

import java.io.File;

/** 清除应用私有目录: 缓存, 数据库, 文件 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		// The parent of any database path is the databases directory; the name "x" only serves to
		// build that path.
		deleteChildren(context.getDatabasePath("x").getParentFile());
	}

	public static void cleanFiles(Context context) {
		deleteChildren(context.getFilesDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are emptied first because File.delete cannot remove a directory that
				// still has contents.
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
