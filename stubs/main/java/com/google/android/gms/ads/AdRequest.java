// Stand-in for the ad SDK that never fills: requests always fail with "No fill".
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * Extras and keywords are dropped here, while the SDK's builder keeps them in the request.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
