// Stand-in for the AdsMogo ad SDK: where the ad banner sits on the screen.
package com.adsmogo.util;

public final class AdsMogoLayoutPosition {
	public static final int CENTER_BOTTOM = 0;

	private AdsMogoLayoutPosition() {
	}
}
