/*
 * Robolectric tests of the Init start screen. Each test builds the activity and then waits for one
 * of two things: the next started activity, or the latest alert dialog. A normal start must reach
 * CurrencyActivity with the country, the data source and is_ad set, and with no dialog shown. With
 * no active network, the connection error dialog holds the start back until its positive button is
 * pressed. With a German network country, the consent dialog comes first.
 */
package mdr.currency.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.commons.ad.StaticData;

/** The start screen loads the config, settles EEA consent and opens the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/**
	 * Polls through TestSupport.idleUntil, with a limit of 30000, until ShadowAlertDialog has
	 * recorded a dialog, then returns it; both the error test and the consent test use it.
	 */
	private static AlertDialog waitForDialog() {
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startOpensCurrencyActivity() {
		// In the default environment a network is active and the assertions expect the country US,
		// so Init goes on without any dialog.
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Intent next = TestSupport.nextStarted(init, 30000);
		assertEquals(CurrencyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("US", StaticData.getCountry());
		assertEquals("Y", mdr.currency.v2.StaticData.getD_source());
		// is_ad must already read true once the next screen has been started.
		assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("is_ad"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineShowsErrorAndRetryGoesOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connection check fail, so Init shows the conn-error
		// dialog and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		AlertDialog error = waitForDialog();
		assertEquals(init.getString(mdr.currencycommons.R.string.dialog_conn_error),
				shadowOf(error).getMessage().toString());
		assertNull(shadowOf(init).getNextStartedActivity());

		// A Wi-Fi connection is restored before the retry button is pressed, so the retry finds a
		// network and continues to CurrencyActivity.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = TestSupport.nextStarted(init, 30000);
		assertEquals(CurrencyActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void eeaCountryAsksConsentFirst() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A network country of de places the device in the EEA, so Init must ask for ads consent
		// before starting anything, and StaticData.isEEA() turns true.
		shadowOf(tm).setNetworkCountryIso("de");
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		AlertDialog consent = waitForDialog();
		assertEquals("Ads and your data", shadowOf(consent).getTitle().toString());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertEquals(true, StaticData.isEEA());

		// Declining through the negative button still lets the start continue; this wait uses a
		// limit of 5000 rather than 30000.
		consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = TestSupport.nextStarted(init, 5000);
		assertEquals(CurrencyActivity.class.getName(), next.getComponent().getClassName());
	}
}
