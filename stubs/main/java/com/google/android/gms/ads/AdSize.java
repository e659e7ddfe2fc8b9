// Stand-in for the ad SDK that never fills: requests always fail with "No fill".
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Width as given (dp), the standard banner height of 50 dp. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		// The SDK works the height out from the device and the width; here it is always 50.
		return new AdSize(width, 50);
	}
}
