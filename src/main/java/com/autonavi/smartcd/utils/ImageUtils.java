/*
 * Loads bitmaps from the app's assets and makes scaled copies of them.
 */
package com.autonavi.smartcd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * 读取 assets 中的图片
	 * 
	 * @return 图片，文件不存在时为 null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// A missing or unreadable asset gives null here. An asset that cannot be decoded also
			// gives null, from decodeStream.
			return null;
		}
	}

	/**
	 * 按比例缩放图片，原图不变；比例为 0 时得到 1x1 像素的图片
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		// Sizes are rounded and kept at least 1 because createScaledBitmap rejects zero sizes;
		// 100x50 at scale 0.5 gives 50x25.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
