// Stand-in for the AMap map SDK: an icon image, given as a bitmap or as the name of an asset file.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;
	final String assetName;

	BitmapDescriptor(Bitmap bitmap, String assetName) {
		this.bitmap = bitmap;
		this.assetName = assetName;
	}
}
