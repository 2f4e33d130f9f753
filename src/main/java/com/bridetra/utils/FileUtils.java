/*
 * Measures, formats and clears an app's internal and external cache directories, and encodes a
 * bitmap as JPEG bytes. getTotalCacheSize and clearAllCache each visit both cache roots through
 * the recursive getFolderSize and deleteDir, skipping the external root when the platform returns
 * null for it. The byte total is then turned into a K, M or G label by getFormatSize.
 */
package com.bridetra.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;

/**
 * 文件工具类
 */
public class FileUtils {

	public static byte[] getByteFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, but the output is still lossy and has no alpha
		// channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 缓存大小
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除目录下的文件（保留目录本身）
	 */
	private static void deleteDir(File dir) {
		// listFiles returns null when dir is not a readable directory, which also ends the
		// recursion.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Nested directories are emptied but kept, only files are deleted, and a failed
				// delete is ignored.
				deleteDir(file);
			} else {
				file.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			// Only file lengths are counted; a directory adds just the size of its contents.
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 格式化大小：K、M、G
	 */
	private static String getFormatSize(double size) {
		// Example: 1,572,864 bytes gives kb 1536, then mb 1.5, which is not under 1, so the result
		// is "1.50M". Anything under 1024 bytes reports "0K".
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
	}
}
