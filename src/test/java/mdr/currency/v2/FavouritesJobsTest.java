/*
 * Clicks each favourites button on the phone app's main activity (add, remove, inverse, rearrange)
 * and checks both the reloaded list and the pair string stored in the activity's private
 * preferences. Each change saves the new string and starts a load, so every test waits for the
 * expected row count before reading symbols. Rearrange runs the rearrange activity from the
 * captured intent and passes its result back by hand.
 */
package mdr.currency.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mdr.TestSupport;
import mdr.currency.R;
import mdr.currencycommons.CurrencyQuote;
import mdr.stock.commons.ReArrange;

/** The favourites buttons change the saved pairs, store them and load the list again. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

	/**
	 * Set by start() or by a test that builds the activity itself; all the helpers read these two
	 * fields.
	 */
	private CurrencyActivity activity;
	private ListView list;

	private void start() {
		activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_f);
		// Seven rows is the default favourites list.
		waitForList(7);
	}

	private void waitForList(int count) {
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == count, 30000);
	}

	/**
	 * Gives the adapter's pair symbols in list order, for example "EURUSD=X".
	 */
	private List<String> symbols() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((CurrencyQuote) list.getAdapter().getItem(i)).getSymbol());
		}
		return l;
	}

	/**
	 * The stored string has the form 'A=X','B=X', in list order.
	 */
	private String stored() {
		return activity.getPreferences(Activity.MODE_PRIVATE).getString(CurrencyFragment.PREF_CURRSTR_KEY, null);
	}

	/**
	 * The reset means the returned dialog is the one this click opened.
	 */
	private AlertDialog click(int id) {
		ShadowAlertDialog.reset();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addAppendsTheChosenPairOnce() {
		start();
		AlertDialog add = click(R.id.addBtn);
		Spinner from = (Spinner) add.findViewById(R.id.spinnerFrm);
		Spinner to = (Spinner) add.findViewById(R.id.spinnerTo);
		// The add dialog preselects EUR to GBP, so pressing OK adds EURGBP=X.
		assertEquals("Euro (EUR)", from.getSelectedItem().toString());
		assertEquals("British Pound (GBP)", to.getSelectedItem().toString());
		press(add, AlertDialog.BUTTON_POSITIVE);
		waitForList(8);
		assertEquals("EURGBP=X", symbols().get(7));
		// The new pair is appended to the stored string after a comma, in the same quoted form.
		assertEquals(CurrencyFragment.DEFAULT_CURRS + ",'EURGBP=X'", stored());

		// Adding the same pair again shows a toast and leaves both the list and the stored string
		// unchanged.
		press(click(R.id.addBtn), AlertDialog.BUTTON_POSITIVE);
		assertEquals("EUR/GBP : " + activity.getString(R.string.toast_curr_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(CurrencyFragment.DEFAULT_CURRS + ",'EURGBP=X'", stored());
	}

	@Test
	public void removeDropsTheSelectedPairs() {
		start();
		AlertDialog remove = click(R.id.removeBtn);
		ListView items = remove.getListView();
		assertEquals(7, items.getAdapter().getCount());
		assertEquals("EUR/USD", items.getAdapter().getItem(0));
		shadowOf(items).performItemClick(0);
		// The rows are checked in a multi-choice list; rows 0 and 2 are EUR/USD and GBP/USD in the
		// default order.
		shadowOf(items).performItemClick(2);
		press(remove, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.toast_remove_success), ShadowToast.getTextOfLatestToast());
		waitForList(5);
		assertEquals("'USDJPY=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'", stored());
		assertEquals("USDJPY=X", symbols().get(0));
	}

	@Test
	public void aFailedLoadAfterARemoveShowsNoOldRows() {
		ActivityController<CurrencyActivity> c = Robolectric.buildActivity(CurrencyActivity.class);
		// The preference is written before setup(), so the activity's first load reads this list
		// instead of the default.
		c.get().getPreferences(Activity.MODE_PRIVATE).edit().putString(CurrencyFragment.PREF_CURRSTR_KEY, "'EURUSD=X','ZZZUSD=X'").commit();
		activity = c.setup().get();
		list = (ListView) activity.findViewById(R.id.list_f);
		// ZZZ/USD has no quote, so only EUR/USD is shown.
		waitForList(1);
		// No source quotes ZZZ/USD, so the list left after removing EUR/USD loads nothing.
		AlertDialog remove = click(R.id.removeBtn);
		shadowOf(remove.getListView()).performItemClick(0);
		press(remove, AlertDialog.BUTTON_POSITIVE);
		// Captures the progress dialog of the reload, so the wait below ends when that load has
		// finished.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !progress.isShowing(), 30000);
		// The load returned nothing, and the adapter is left empty instead of keeping the removed
		// row.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void inverseFlipsEveryPair() {
		start();
		activity.findViewById(R.id.inverseBtn).performClick();
		// Each pair's codes are swapped, for example EURUSD=X becomes USDEUR=X, and the order is
		// kept.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7 && symbols().get(0).equals("USDEUR=X"), 30000);
		assertEquals("'USDEUR=X','JPYUSD=X','USDGBP=X','CADUSD=X','HKDUSD=X','CNYUSD=X','USDAUD=X'", stored());
		assertEquals("JPYUSD=X", symbols().get(1));
	}

	@Test
	public void rearrangeStoresTheNewOrder() throws Exception {
		start();
		activity.findViewById(R.id.rearrangeBtn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent intent = request.intent;
		assertEquals(ReArrange.class.getName(), intent.getComponent().getClassName());
		// The rearrange screen gets the stored string and a JSON map from symbol to display name,
		// for example GBPUSD=X to "GBP/USD".
		assertEquals(CurrencyFragment.DEFAULT_CURRS, intent.getStringExtra("currString"));
		HashMap<?, ?> names = new Gson().fromJson(intent.getStringExtra("nameString"), HashMap.class);
		assertEquals("GBP/USD", names.get("GBPUSD=X"));

		ReArrange rearrange = TestSupport.<ReArrange>launch(intent).get();
		ListView rows = (ListView) rearrange.findViewById(mdr.stock.commons.R.id.rearrangeList);
		assertEquals("EUR/USD", rows.getAdapter().getItem(0));
		// Row 2, GBP/USD, is selected, and two moves up take it from index 2 to 1 and then to 0.
		shadowOf(rows).performItemClick(2);
		rearrange.findViewById(mdr.stock.commons.R.id.rearrangeUp).performClick();
		rearrange.findViewById(mdr.stock.commons.R.id.rearrangeUp).performClick();
		rearrange.findViewById(mdr.stock.commons.R.id.rearrangeDone).performClick();
		assertTrue(rearrange.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rearrange).getResultCode());

		// The rearranged order returned as the result is stored and reloaded, so GBP/USD comes
		// first.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(rearrange).getResultIntent());
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7 && symbols().get(0).equals("GBPUSD=X"), 30000);
		assertEquals("'GBPUSD=X','EURUSD=X','USDJPY=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'", stored());
	}
}
