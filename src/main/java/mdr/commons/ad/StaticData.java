package mdr.commons.ad;

import android.content.Context;

/**
 * Process-wide ad settings: the ad-free purchase flag, and the country and EEA membership found
 * at start-up.
 */
public class StaticData {
	/**
	 * Preferences file and key of the remove-ads purchase. Nothing in this app writes it yet, so
	 * every user sees ads.
	 */
	static final String PREF_PURCHASE = "pref_purchase";
	static final String PREF_KEY_REMOVE_AD_PURCHASED = "remove_ad_purchased";

	private static boolean isEEA = false;
	private static String country;

	public static boolean isAdFree(Context ctx) {
		if (ctx == null) return false;
		return ctx.getSharedPreferences(PREF_PURCHASE, Context.MODE_PRIVATE).getBoolean(PREF_KEY_REMOVE_AD_PURCHASED, false);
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
