package mdr.commons.ad;

import android.content.Context;

import stubs.billing.BillingService;

/**
 * Process-wide ad settings: the ad-free purchase flag, and the country and EEA membership found
 * at start-up.
 */
public class StaticData {
	/**
	 * Stays false, with country null, until EEAUtil.configureEEA has run. Both are plain statics,
	 * held per process.
	 */
	private static boolean isEEA = false;
	private static String country;

	/**
	 * True once the remove-ads purchase (RemoveAd) is owned in the billing service.
	 */
	public static boolean isAdFree(Context ctx) {
		// A null context counts as not ad-free, whatever the purchase state.
		if (ctx == null) return false;
		return BillingService.isOwned(RemoveAd.PRODUCT_REMOVE_AD);
	}

	public static boolean isEEA() {
		return isEEA;
	}

	public static void setEEA(boolean eea) {
		isEEA = eea;
	}

	/**
	 * Upper-case ISO country code found by EEAUtil.configureEEA, or null before it has run.
	 */
	public static String getCountry() {
		return country;
	}

	public static void setCountry(String cntry) {
		country = cntry;
	}
}
