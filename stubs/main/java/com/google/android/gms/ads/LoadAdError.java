// Stand-in for the ad SDK that never fills: requests always fail with "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

	public LoadAdError(int code, String message, String domain) {
		super(code, message, domain);
	}
}
