/*
 * Copies bundled assets to storage once, and deletes file trees.
 */
package com.autonavi.smartcd.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD 卡文件工具
 */
public final class SDCardUtils {

	private SDCardUtils() {
	}

	/**
	 * 目标文件不存在时把 assets 中的文件复制过去（自动建立上级目录）
	 * 
	 * @return 复制后目标文件是否存在
	 */
	public static boolean copyAssetFile(Context context, String assetName, String destPath) {
		File dest = new File(destPath);
		if (dest.exists()) {
			// An existing file is kept as it is, even if its content differs from the asset.
			return true;
		}
		dest.getParentFile().mkdirs();
		// The asset is opened first, so a missing asset fails before any destination file is
		// created.
		try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LogUtils.e(e.toString());
			// 不留下不完整的文件
			dest.delete();
		}
		return dest.exists();
	}

	/**
	 * 删除文件或整个目录（包括目录本身）
	 */
	public static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a directory can be deleted only once it is empty.
				// listFiles gives null for a plain file, which ends the recursion.
				deleteAll(child);
			}
		}
		file.delete();
	}
}
