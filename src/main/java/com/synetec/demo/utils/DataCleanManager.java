/*
 * Empties the app's cache directory but keeps the directory itself.
 */
package com.synetec.demo.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存。
 */
public class DataCleanManager {

	/**
	 * 删除 /data/data/<包名>/cache 下的全部内容，保留目录本身。
	 */
	public void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private void deleteContents(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				// Depth-first: a directory's contents are removed before the directory, because
				// File.delete fails on a non-empty directory.
				deleteContents(file);
			}
			file.delete();
		}
	}
}
