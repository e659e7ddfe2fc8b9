package mdr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * Small helpers shared by the start-up screens.
 */
public class Util {
	static final String PRIVACY_POLICY_URL = "http://news-updates.example/privacy-policy.html";

	/**
	 * Country of the device as an upper-case ISO 3166 code, or null when none is known. The
	 * network country comes first, then the SIM country, then the country of the default locale.
	 */
	public static String getCountry(Activity act) {
		String country = null;
		// Any failure in the telephony lookup is logged, and the locale is used instead.
		try {
			TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				country = tm.getNetworkCountryIso();
				// An empty or blank ISO string from the telephony manager counts as missing.
				if (isNullOrEmpty(country)) {
					country = tm.getSimCountryIso();
				}
			}
		} catch (Exception e) {
			Log.e("Util", "Error reading country from telephony", e);
		}
		if (isNullOrEmpty(country)) {
			// A locale without a country gives "" here, which leads to the null below.
			country = Locale.getDefault().getCountry();
		}
		if (isNullOrEmpty(country)) {
			return null;
		}
		// Locale.US keeps upper-casing the same on every device locale.
		return country.trim().toUpperCase(Locale.US);
	}

	/**
	 * Dialog titled "Error" showing msg. The caller adds its own buttons and shows it.
	 */
	public static AlertDialog getErrorDialog(String msg, Activity act) {
		// Created but not shown. The title is always the fixed English "Error".
		AlertDialog alertDialog = new AlertDialog.Builder(act).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(msg);
		return alertDialog;
	}

	/**
	 * Asks whether to open the store page of appPackage: posBtn opens it (the web page when no app
	 * handles the market link), negBtn only closes the dialog.
	 */
	public static void displayPlayStoreDialog(final Activity act, String title, String text, String negBtn, String posBtn, final String appPackage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mdr.stock.commons.Util.goToApp(appPackage, act);
			}
		});
		builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// show() both builds and displays the dialog.
		builder.show();
	}

	/**
	 * Opens the privacy policy page in the browser; nothing happens when no app can show it.
	 */
	public static void triggerPrivacyPolicy(Activity act) {
		try {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
		} catch (ActivityNotFoundException e) {
			Log.e("Util", "No app for the privacy policy", e);
		}
	}

	public static boolean isNullOrEmpty(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}
}
