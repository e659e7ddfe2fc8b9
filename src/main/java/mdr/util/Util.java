package mdr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * Small helpers shared by the start-up screens.
 */
public class Util {

	/**
	 * Country of the device as an upper-case ISO 3166 code, or null when none is known. The
	 * network country comes first, then the SIM country, then the country of the default locale.
	 */
	public static String getCountry(Activity act) {
		String country = null;
		try {
			TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				country = tm.getNetworkCountryIso();
				if (isNullOrEmpty(country)) {
					country = tm.getSimCountryIso();
				}
			}
		} catch (Exception e) {
			Log.e("Util", "Error reading country from telephony", e);
		}
		if (isNullOrEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		if (isNullOrEmpty(country)) {
			return null;
		}
		return country.trim().toUpperCase(Locale.US);
	}

	/**
	 * Dialog titled "Error" showing msg. The caller adds its own buttons and shows it.
	 */
	public static AlertDialog getErrorDialog(String msg, Activity act) {
		AlertDialog alertDialog = new AlertDialog.Builder(act).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(msg);
		return alertDialog;
	}

	private static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
