/*
 * Drives the phone app's main activity through tab switches, exit confirmations, a rebuild after
 * rotation, the web, upgrade and consent dialogs, and the timed rate, country and promo notices.
 * Each step clicks a view, runs the main looper and reads the latest dialog or preference the
 * click produced. Shared static flags for EEA, country and promo are set before start() and
 * cleared after every test, because the activity reads them while it loads.
 */
package mdr.currency.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.currency.R;

/** Tabs, leaving the screen, the link and consent dialogs and the timed notices. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyActivityJobsTest {

	/**
	 * Set by start() or by a test that builds the activity itself; the helpers below read from it.
	 */
	private CurrencyActivity activity;

	@After
	public void resetStatics() {
		// The unqualified StaticData is this package's own, and the other is the ads library's.
		// Both hold static state that would otherwise carry into the next test.
		StaticData.displayPromo = false;
		mdr.commons.ad.StaticData.setEEA(false);
		mdr.commons.ad.StaticData.setCountry(null);
	}

	/**
	 * Seven rows is the default favourites list, so every dialog check starts after the first
	 * load.
	 */
	private void start() {
		activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_f);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7, 30000);
	}

	/**
	 * Runs the tasks already posted to the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks v and returns the dialog it opens, or null when none but a progress dialog shows. */
	private static AlertDialog dialogAfter(View v) {
		// The reset clears the previous dialog, so a stale one is not returned when the click
		// opens nothing.
		ShadowAlertDialog.reset();
		v.performClick();
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so a loading spinner would otherwise be mistaken for
		// the dialog under test.
		return d instanceof ProgressDialog ? null : d;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Returns the first view in the window whose text matches, and throws when none does.
	 */
	private View button(String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private int color(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchAndLeavingIsConfirmed() {
		start();
		// The selected and unselected tab text colours show which tab is active.
		int sel = activity.getColor(R.color.seltab_text);
		int nonSel = activity.getColor(R.color.nonseltab_text);
		activity.findViewById(R.id.head_ccMain).performClick();
		idle();
		assertEquals(sel, color(R.id.head_ccMain));
		assertEquals(nonSel, color(R.id.head_fav));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_f) instanceof CCFragment);

		AlertDialog leave = dialogAfter(activity.findViewById(R.id.cc_exitBtn));
		assertEquals("Are you sure want to leave current screen?", shadowOf(leave).getMessage().toString());
		// The negative button cancels leaving, so the activity keeps running.
		press(leave, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.head_fav).performClick();
		idle();
		assertEquals(sel, color(R.id.head_fav));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_f) instanceof CurrencyFragment);
		press(dialogAfter(activity.findViewById(R.id.exitBtn)), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.reset();
		// The back key asks too, and in that dialog the neutral button confirms leaving.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theFavouritesTabOpensAfterTheConverterWasRotated() {
		ActivityController<CurrencyActivity> c = Robolectric.buildActivity(CurrencyActivity.class).setup();
		c.get().findViewById(R.id.head_ccMain).performClick();
		idle();
		// recreate() rebuilds the activity as a rotation would; the converter tab must still be
		// shown as selected afterwards.
		activity = c.recreate().get();
		assertEquals(activity.getColor(R.color.seltab_text), color(R.id.head_ccMain));
		activity.findViewById(R.id.head_fav).performClick();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_f) instanceof CurrencyFragment);
	}

	@Test
	public void webUpgradeAndConsentDialogsOpenTheirLinks() {
		// Set before start so the consent button is shown on the first layout.
		mdr.commons.ad.StaticData.setEEA(true);
		start();
		// The buttons are found by their label text.
		AlertDialog web = dialogAfter(button(activity.getString(R.string.label_web)));
		assertEquals(activity.getString(R.string.dialogtitle_web), shadowOf(web).getTitle().toString());
		press(web, AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(mdr.currencycommons.Util.WEB_URL, view.getDataString());

		// The upgrade dialog's neutral button opens the store page.
		press(dialogAfter(button(activity.getString(R.string.label_upgrade))), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=mdr.currencypro", shadowOf(activity).getNextStartedActivity().getDataString());

		View consent = activity.findViewById(R.id.consentBtn);
		assertEquals(View.VISIBLE, consent.getVisibility());
		// The consent dialog is opened and answered with the negative button twice; after that the
		// stored choice is non-personalised.
		for (int i = 0; i < 2; i++) {
			press(dialogAfter(consent), AlertDialog.BUTTON_NEGATIVE);
		}
		assertEquals("non_personalised", activity.getSharedPreferences("pref_eea_consent", Context.MODE_PRIVATE)
				.getString("pref_key_eea_consent", null));
		assertFalse(activity.isFinishing());
	}

	/** The notice classes are instrumented so their clock is the looper's, which the test moves on. */
	@Test
	@Config(instrumentedPackages = { "mdr.currency.v2", "mdr.stock.commons" })
	public void promoRateAndCountryNoticesFollowTheirTimes() {
		// A country outside the EEA hides the consent button, and the promo flag only takes effect
		// on a later start, so both views start hidden.
		StaticData.displayPromo = true;
		mdr.commons.ad.StaticData.setCountry("IN");
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.consentBtn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.promo).getVisibility());
		View refresh = activity.findViewById(R.id.refreshBtn);

		// 16 minutes on: the rate dialog is due first; Later puts it off for 4 days
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// The notices are checked when a load finishes, so each check is triggered by a refresh.
		AlertDialog rate = refreshAndWaitForDialog(refresh);
		assertEquals(activity.getString(R.string.stk_dialog_rate_title), shadowOf(rate).getTitle().toString());
		press(rate, AlertDialog.BUTTON_NEUTRAL);
		// Later stores the active state under the stock dialog key, which puts off the next rate
		// dialog.
		assertEquals(CurrencyFragment.STOCKDLG_TYPE_ACTIVE, activity.getSharedPreferences(CurrencyFragment.PREF_NAME, 0)
				.getInt(CurrencyFragment.PREF_STOCK_TYPE_KEY, 0));

		// the country notice waits 5 minutes after the last dialog
		assertNull(refreshAndWaitForDialog(refresh));
		// 6 minutes is past the 5-minute gap, so the next refresh shows the country notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		AlertDialog country = refreshAndWaitForDialog(refresh);
		assertEquals("India stock market", shadowOf(country).getTitle().toString());
		press(country, AlertDialog.BUTTON_NEGATIVE);

		// the promo banner shows on the next start and Later hides and stores it
		start();
		View promo = activity.findViewById(R.id.promo);
		assertEquals(View.VISIBLE, promo.getVisibility());
		activity.findViewById(R.id.promoBtnLater).performClick();
		assertEquals(View.GONE, promo.getVisibility());
		// The stored notice state begins with "1|" after Later.
		assertTrue(activity.getSharedPreferences("pref_stock_noti_obj", Context.MODE_PRIVATE)
				.getString("pref_Key_Promo_Notification", "").startsWith("1|"));
	}

	/** Refreshes the list and returns the dialog shown once it is loaded again, or null. */
	private AlertDialog refreshAndWaitForDialog(View refresh) {
		// Same filter as dialogAfter, but the wait is on the list reloading to seven rows, because
		// the notices show after a load.
		ShadowAlertDialog.reset();
		refresh.performClick();
		ListView list = (ListView) activity.findViewById(R.id.list_f);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7, 30000);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}
}
