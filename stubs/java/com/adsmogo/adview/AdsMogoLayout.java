// Stand-in for the AdsMogo ad SDK: the ad banner layout; an empty view that shows no ads and calls no listener.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {

	public AdsMogoLayout(Activity activity, String appId, int position, int type, boolean expressMode) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
	}

	public void setADEnable(boolean enable) {
	}
}
