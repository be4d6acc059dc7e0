// Stand-in for the AMap map SDK: makes the icon descriptors that markers and lines are drawn with.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, null);
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		return new BitmapDescriptor(null, assetName);
	}
}
