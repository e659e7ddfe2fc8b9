// Stand-in for the ad SDK that never fills: requests always fail with "No fill".
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	private MobileAds() {
	}

	/** There is nothing to start: returns at once. */
	public static void initialize(Context context) {
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}

	public static void setAppVolume(float volume) {
	}
}
