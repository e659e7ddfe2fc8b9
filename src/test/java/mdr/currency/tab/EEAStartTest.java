/*
 * Runs the tablet app's start screen with no network and a German network country, then checks
 * that it shows a connection error, waits for Retry, shows a consent dialog and only then opens
 * the tabbed host. The shadow connectivity and telephony services are set before the activity is
 * built, because the screen reads them as it starts.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.commons.ad.StaticData;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAInit;

/** The tablet app's start screen retries when offline, asks consent in the EEA and opens the tabbed host. */
@RunWith(RobolectricTestRunner.class)
public class EEAStartTest {

	/**
	 * The EEA flag is static and outlives the test, so it is cleared here or later tests would
	 * start inside the EEA.
	 */
	@After
	public void leaveTheEEA() {
		StaticData.setEEA(false);
	}

	@Test
	public void offlineRetryThenConsentThenTheHost() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored before Retry; clearing it first makes
		// the start screen see no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A country code inside the EEA; the assertion on isEEA further down depends on it.
		shadowOf(tm).setNetworkCountryIso("de");

		// setup() runs the start screen through create, start and resume, so the offline check has
		// already run by the next line.
		EEAInit init = Robolectric.buildActivity(EEAInit.class).setup().get();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(init.getString(mdr.utilhelper.R.string.dialog_conn_error), shadowOf(error).getMessage().toString());

		// The network must be back before the click, or the retry would fail again and show
		// another error dialog.
		shadowOf(cm).setActiveNetworkInfo(online);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 30000 ms until the latest dialog is a new one, which is the consent dialog
		// that follows a successful retry.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error, 30000);
		AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(error, consent);
		assertTrue(StaticData.isEEA());
		assertTrue(RemoteConfigUtil.isAd());
		// Nothing is started while consent is still unanswered.
		assertNull(shadowOf(init).getNextStartedActivity());

		consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = TestSupport.nextStarted(init, 5000);
		assertEquals(CurrencyTabActivity.class.getName(), next.getComponent().getClassName());
		// Resolving the intent checks that the manifest declares the host activity.
		assertNotNull(init.getPackageManager().resolveActivity(next, 0));
		assertTrue(init.isFinishing());
	}
}
