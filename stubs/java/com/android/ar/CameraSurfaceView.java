// Stand-in for the AR camera preview view: the camera is a device, so this is an empty surface with no zoom levels.
package com.android.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The highest zoom level; with no camera there is only level 0. */
	public int getMaxLevel() {
		return 0;
	}

	public void setZoom(int level) {
		// No camera to zoom.
	}
}
