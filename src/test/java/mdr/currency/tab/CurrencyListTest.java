/*
 * Walks the tablet favourites list through every menu action and checks both the rows and the
 * stored list. The list lives in the host activity's private preferences under "pref_currString"
 * as comma-separated, single-quoted symbols. Each action that changes the list must rewrite that
 * string and reload the rows. waitFor is the sync point: it polls until the adapter has the
 * expected count and first symbol, because reloads are asynchronous. The second test seeds the
 * preference before setup, to cover a reload that finds no quotes at all.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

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
import mdr.currencycommons.AddCurrencyActivity;
import mdr.currencycommons.AutoComplete;
import mdr.currencycommons.CurrencyQuote;
import mdr.stock.commons.ReArrange;
import mdr.stocks.commons.tab.R;

/** The tablet currency list shows the saved pairs; Add, Remove, Rearrange, Inverse and Refresh store their changes. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyListTest {

	/**
	 * These are the seven pairs the list holds when nothing is stored, written in the exact stored
	 * format; later expectations are built by appending to this string.
	 */
	private static final String DEFAULTS =
			"'EURUSD=X','USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when nothing has been stored yet.
	 */
	private static String stored(Activity host) {
		return host.getPreferences(Activity.MODE_PRIVATE).getString("pref_currString", null);
	}

	/**
	 * The count and the first symbol together tell a finished reload apart from the old rows; for
	 * example, after the remove there are 6 rows and the first is USDJPY=X.
	 */
	private static ListView waitFor(CurrencyTabActivity host, String first, int count) {
		ListView lv = (ListView) host.findViewById(R.id.list_f);
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() == count
				&& CurrencyTabActivityTest.symbol(lv, 0).equals(first), 30000);
		return lv;
	}

	@Test
	public void listAddRemoveRearrangeInverseRefresh() throws Exception {
		ActivityController<CurrencyTabActivity> c = Robolectric.buildActivity(CurrencyTabActivity.class).setup();
		CurrencyTabActivity host = c.get();
		ListView lv = waitFor(host, "EURUSD=X", 7);

		// Rows: flags, codes, rate, and ask (bid) red when falling, green otherwise.
		for (int i = 0; i < 2; i++) {
			// Only the first two rows are checked: in the data, EUR/USD is falling and USD/JPY is
			// rising.
			CurrencyQuote q = (CurrencyQuote) lv.getAdapter().getItem(i);
			View row = lv.getAdapter().getView(i, null, lv);
			// The symbol "EURUSD=X" splits into "EUR" (chars 0–3) and "USD" (chars 3–6).
			assertEquals(q.getSymbol().substring(0, 3), text(row, R.id.frmSymbl));
			assertEquals(q.getSymbol().substring(3, 6), text(row, R.id.toSymbl));
			assertNotNull(((ImageView) row.findViewById(R.id.fromImg)).getDrawable());
			assertNotNull(((ImageView) row.findViewById(R.id.toImg)).getDrawable());
			// The rate is parsed from the quote's string and shown to four decimals.
			assertEquals(String.format("%.4f", Float.parseFloat(q.getLastTradePriceOnly())), text(row, R.id.ltp));
			// Ask and bid share one view, shown as "ask (bid)".
			assertEquals(q.getAsk() + " (" + q.getBid() + ")", text(row, R.id.askbid));
			assertEquals(i == 0 ? 0xFFFF0000 : 0xFF00FF00, ((TextView) row.findViewById(R.id.askbid)).getCurrentTextColor());
		}

		// Add: the pickers open the currency search; Add returns the pair; a second time it is a duplicate.
		shadowOf(host).clickMenuItem(R.id.menu_add);
		ShadowActivity.IntentForResult addRequest = shadowOf(host).getNextStartedActivityForResult();
		// Launching the Add screen from the captured request lets the test drive it and then hand
		// its result to the host by hand.
		AddCurrencyActivity add = TestSupport.<AddCurrencyActivity>launch(addRequest.intent).get();
		// Only the to-picker is changed; the from side keeps EUR, which gives EURJPY=X.
		add.findViewById(mdr.currencycommons.R.id.spinnerTo)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(AutoComplete.class.getName(), search.intent.getComponent().getClassName());
		assertEquals("Search To Currency", search.intent.getStringExtra("search_hint"));
		shadowOf(add).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("code", "JPY").putExtra("name", "Japanese Yen (JPY)"));
		add.findViewById(mdr.currencycommons.R.id.addBtn).performClick();
		Intent added = shadowOf(add).getResultIntent();
		// add_str carries the full symbol, and frmSymbl and toSymbl carry its two codes.
		assertEquals("EURJPY=X", added.getStringExtra("add_str"));
		assertEquals("EUR", added.getStringExtra("frmSymbl"));
		assertEquals("JPY", added.getStringExtra("toSymbl"));
		// Hands the host the Add screen's own result code and Intent, as its activity result.
		shadowOf(host).receiveResult(addRequest.intent, shadowOf(add).getResultCode(), added);
		assertEquals("EUR/JPY : " + host.getString(R.string.toast_add_success), ShadowToast.getTextOfLatestToast());
		waitFor(host, "EURUSD=X", 8);
		assertEquals("EURJPY=X", CurrencyTabActivityTest.symbol(lv, 7));
		// The new pair is appended to the end of the stored string.
		assertEquals(DEFAULTS + ",'EURJPY=X'", stored(host));
		// Sending the same result again must be detected as a duplicate: a different toast appears
		// and the stored string stays unchanged.
		shadowOf(host).receiveResult(addRequest.intent, Activity.RESULT_OK, added);
		assertEquals("EUR/JPY : " + host.getString(R.string.toast_curr_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(DEFAULTS + ",'EURJPY=X'", stored(host));

		// Remove the checked pairs.
		shadowOf(host).clickMenuItem(R.id.menu_remove);
		AlertDialog remove = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The remove dialog lists display names in list order.
		assertEquals("EUR/USD", remove.getListView().getAdapter().getItem(0));
		shadowOf(remove.getListView()).performItemClick(0);
		// Checks position 0 (EUR/USD) and position 7 (the EUR/JPY just added), so both the first
		// pair and the last pair are removed.
		shadowOf(remove.getListView()).performItemClick(7);
		remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the removal and its toast can run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.toast_remove_success), ShadowToast.getTextOfLatestToast());
		waitFor(host, "USDJPY=X", 6);
		// Six pairs remain, in their original order.
		assertEquals("'USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'", stored(host));

		// Rearrange: ReArrange gets the list and names, its order comes back.
		shadowOf(host).clickMenuItem(R.id.menu_rearrange);
		ShadowActivity.IntentForResult rearrange = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ReArrange.class.getName(), rearrange.intent.getComponent().getClassName());
		// ReArrange receives the stored string as currString, and a JSON map from symbol to name
		// as nameString.
		assertEquals(stored(host), rearrange.intent.getStringExtra("currString"));
		assertEquals("GBP/USD", new Gson().fromJson(rearrange.intent.getStringExtra("nameString"), HashMap.class).get("GBPUSD=X"));
		String order = "'AUDUSD=X','USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X'";
		// The returned order moves AUDUSD=X to the front.
		shadowOf(host).receiveResult(rearrange.intent, Activity.RESULT_OK, new Intent().putExtra("currString", order));
		waitFor(host, "AUDUSD=X", 6);
		assertEquals(order, stored(host));

		// Inverse flips every pair; Refresh loads the list again.
		shadowOf(host).clickMenuItem(R.id.menu_inverse);
		waitFor(host, "USDAUD=X", 6);
		// Each pair's codes are swapped, for example AUDUSD=X becomes USDAUD=X, and the order
		// stays the same.
		assertEquals("'USDAUD=X','JPYUSD=X','USDGBP=X','CADUSD=X','HKDUSD=X','CNYUSD=X'", stored(host));
		shadowOf(host).clickMenuItem(R.id.menu_refresh);
		// Refresh keeps the same list; the test only waits for the reload to finish.
		waitFor(host, "USDAUD=X", 6);

		// The list is kept across restarts.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		CurrencyTabActivity again = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		// Checking that row 1 is JPYUSD=X proves the order was kept, not just the count.
		assertEquals("JPYUSD=X", CurrencyTabActivityTest.symbol(waitFor(again, "USDAUD=X", 6), 1));
	}

	@Test
	public void aFailedLoadAfterARemoveShowsNoOldRows() {
		ActivityController<CurrencyTabActivity> c = Robolectric.buildActivity(CurrencyTabActivity.class);
		// The preference is written through the not-yet-created activity before setup, so the
		// first load already reads this two-pair list; commit() writes synchronously.
		c.get().getPreferences(Activity.MODE_PRIVATE).edit().putString("pref_currString", "'EURUSD=X','ZZZUSD=X'").commit();
		CurrencyTabActivity host = c.setup().get();
		// No quote exists for ZZZUSD=X, so only one row appears.
		ListView lv = waitFor(host, "EURUSD=X", 1);
		// No source quotes ZZZ/USD, so the list left after removing EUR/USD loads nothing.
		shadowOf(host).clickMenuItem(R.id.menu_remove);
		AlertDialog remove = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(remove.getListView()).performItemClick(0);
		remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The removal starts a reload with a progress dialog; the test waits for that dialog to
		// close.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !progress.isShowing(), 30000);
		// The empty result must clear the adapter rather than leave the old EUR/USD row.
		assertEquals(0, lv.getAdapter().getCount());
	}
}
