package mdr.commons.eea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mdr.commons.ad.StaticData;
import mdr.util.Util;

/**
 * EEA detection and the ad consent dialog shown to users in the EEA.
 */
public class EEAUtil {

	static final String TAG = "EEA";

	/**
	 * The 27 EU member states plus Iceland, Liechtenstein and Norway, as ISO 3166 codes.
	 */
	static final Set<String> EEA_COUNTRIES = new HashSet<String>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
			"IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
			"IS", "LI", "NO"));

	static final String PREF_NAME = "pref_eea_consent";
	static final String PREF_KEY_CONSENT = "pref_key_eea_consent";
	static final String CONSENT_PERSONALISED = "personalised";
	static final String CONSENT_NON_PERSONALISED = "non_personalised";

	/**
	 * Finds the country and stores it, with its EEA membership, in StaticData. Called from a
	 * background task.
	 */
	public static void configureEEA(Activity act) {
		// A null activity leaves the country null, so the user is treated as outside the EEA.
		String country = act != null ? Util.getCountry(act) : null;
		StaticData.setCountry(country);
		// The set lookup is case-sensitive, so this relies on Util.getCountry giving the
		// upper-case code.
		StaticData.setEEA(country != null && EEA_COUNTRIES.contains(country));
		Log.d(TAG, "country:" + country + "|isEEA:" + StaticData.isEEA());
	}

	/**
	 * In the EEA the consent dialog is shown when asked from the menu or when no choice is stored
	 * yet; the choice is stored and then nextActivity, if any, is started and act finished.
	 * Otherwise nextActivity is started right away.
	 */
	public static void triggerEEAConsent(final Activity act, boolean fromMenu, final Class nextActivity) {
		// A finishing activity can no longer show a dialog or start the next screen, so nothing
		// happens.
		if (act == null || act.isFinishing()) return;

		// At start-up the stored value is only checked for presence. Either choice skips the
		// dialog.
		if (StaticData.isEEA() && (fromMenu || getConsent(act) == null)) {
			AlertDialog dlg = new AlertDialog.Builder(act).create();
			dlg.setTitle("Ads and your data");
			dlg.setMessage("This app is free thanks to ads. Our ad partners can show ads that match your interests "
					+ "(personalised ads), or ads that do not use your data for that (non-personalised ads). "
					+ "You can change this choice later from the menu.");
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Personalised ads", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					storeConsent(act, CONSENT_PERSONALISED);
					startNext(act, nextActivity);
				}
			});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Non-personalised ads", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					storeConsent(act, CONSENT_NON_PERSONALISED);
					startNext(act, nextActivity);
				}
			});
			// At start-up a choice is required before going on; from the menu the dialog can be
			// dismissed, keeping the stored choice.
			dlg.setCancelable(fromMenu);
			dlg.show();
		} else {
			startNext(act, nextActivity);
		}
	}

	private static String getConsent(Context ctx) {
		// null means that no choice has been stored yet.
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_CONSENT, null);
	}

	private static void storeConsent(Context ctx, String consent) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_KEY_CONSENT, consent);
		// commit writes synchronously, so the choice is stored before startNext finishes act.
		editor.commit();
		Log.d(TAG, "consent:" + consent);
	}

	private static void startNext(Activity act, Class nextActivity) {
		// With no nextActivity, act is neither left nor finished. Only the dialog closes.
		if (nextActivity != null) {
			act.startActivity(new Intent(act, nextActivity));
			act.finish();
		}
	}
}
