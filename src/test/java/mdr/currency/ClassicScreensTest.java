/*
 * Robolectric tests for the classic currency list, the exit prompt, the top apps screen and the
 * pro details screen. Each test builds an activity, clicks views or sends the back key, then runs
 * the main looper through TestSupport.idleUntil until a list count or a text shows that the app's
 * background loading has finished. The checks cover rows, toasts, dialogs and the intents of the
 * next started activity. The click and back helpers reset the latest alert dialog first, so the
 * dialog they return comes from the current action.
 */
package mdr.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mdr.TestSupport;
import mdr.currency.v2.CCFragment;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.Util;

/** The classic list, the exit prompt, top apps and pro details. */
@RunWith(RobolectricTestRunner.class)
public class ClassicScreensTest {

	/**
	 * Reads a TextView by id inside a list row or another view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The list adapter's items are CurrencyQuote objects.
	 */
	private static String symbol(ListView list, int i) {
		return ((CurrencyQuote) list.getAdapter().getItem(i)).getSymbol();
	}

	private static AlertDialog click(View v) {
		// Clears the dialog from an earlier step, so the wait below only ends on a dialog opened
		// by this click; after 5 seconds idleUntil throws an AssertionError.
		ShadowAlertDialog.reset();
		v.performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Dialog buttons run their listener through the main looper. */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the looper makes the button's listener, and anything it posts, run before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog back(Activity a) {
		ShadowAlertDialog.reset();
		// The dialog is read right after the key event with no wait, so the back handling must
		// show it synchronously.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The button showing the text of string id (the exit and top apps buttons have no ids). */
	private static View button(Activity a, int id) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches the string; if none matches, get(0) throws.
		return found.get(0);
	}

	@Test
	public void classicListJobs() throws Exception {
		Currency a = Robolectric.buildActivity(Currency.class).setup().get();
		ListView list = a.getListView();
		// With no saved preferences, the list loads 7 pairs, with EUR/USD first.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7, 30000);
		assertEquals(a.getString(R.string.toast_notifynew_topapps), ShadowToast.getTextOfLatestToast());
		CurrencyQuote q = (CurrencyQuote) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("EUR", text(row, R.id.frmSymbl));
		assertEquals("USD", text(row, R.id.toSymbl));
		// The last price must have exactly four decimals: "1.2345" matches, "1.23" does not.
		assertTrue(text(row, R.id.ltp).matches("\\d+\\.\\d{4}"));
		assertEquals(q.getAsk() + " - " + q.getBid(), text(row, R.id.askbid));
		assertEquals(R.drawable.eur, shadowOf(((ImageView) row.findViewById(R.id.fromImg)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.usd, shadowOf(((ImageView) row.findViewById(R.id.toImg)).getDrawable()).getCreatedFromResId());

		// Add (EUR/GBP preselected), then the same pair again is refused
		press(click(a.findViewById(R.id.addBtn)), AlertDialog.BUTTON_POSITIVE);
		// The new pair is appended at the end, index 7.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 8, 30000);
		assertEquals("EURGBP=X", symbol(list, 7));
		press(click(a.findViewById(R.id.addBtn)), AlertDialog.BUTTON_POSITIVE);
		// A repeated pair is refused with a toast of the form "FROM/TO : message", and the count
		// stays at 8.
		assertEquals("EUR/GBP : " + a.getString(R.string.toast_curr_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(8, list.getAdapter().getCount());

		AlertDialog remove = click(a.findViewById(R.id.removeBtn));
		// The remove dialog lists the pairs as "FROM/TO", in the same order as the list.
		assertEquals("EUR/GBP", remove.getListView().getAdapter().getItem(7));
		shadowOf(remove.getListView()).performItemClick(0);
		press(remove, AlertDialog.BUTTON_POSITIVE);
		// Ticking item 0 removes EUR/USD, so after the reload USD/JPY comes first and EUR/GBP
		// moves from index 7 to 6.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7 && symbol(list, 0).equals("USDJPY=X"), 30000);
		assertEquals("EURGBP=X", symbol(list, 6));

		a.findViewById(R.id.inverseBtn).performClick();
		// Inverse flips every pair, so USDJPY=X becomes JPYUSD=X.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7 && symbol(list, 0).equals("JPYUSD=X"), 30000);
		// The toast record is reset before the refresh so that the count below covers only the
		// refresh, which must show no toast.
		ShadowToast.reset();
		a.findViewById(R.id.refreshBtn).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7, 30000);
		// A refresh keeps the inverted pairs: EURGBP=X is now GBPEUR=X.
		assertEquals("GBPEUR=X", symbol(list, 6));
		assertEquals(0, ShadowToast.shownToastCount());

		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(CurrencyDetails.class.getName(), details.getComponent().getClassName());
		// Tapping a row opens the details screen with that row's symbol as "currPair".
		assertEquals("GBPEUR=X", details.getStringExtra("currPair"));

		AlertDialog leave = back(a);
		assertEquals("Are you sure want to leave current screen?", shadowOf(leave).getMessage());
		press(leave, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		// The negative button keeps the screen open, while the neutral button finishes it.
		press(back(a), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());

		a.findViewById(R.id.exitBtn).performClick();
		Intent exit = shadowOf(a).getNextStartedActivity();
		assertEquals(CurrencyExit.class.getName(), exit.getComponent().getClassName());
		// The default passed to getBooleanExtra is true, so false can only come from the extra the
		// free list puts on the intent.
		assertFalse(exit.getBooleanExtra("isPro", true));

		a.findViewById(R.id.head_ccMain).performClick();
		Intent cc = shadowOf(a).getNextStartedActivity();
		assertEquals(CurrencyConverter.class.getName(), cc.getComponent().getClassName());
		CurrencyConverter converter = TestSupport.<CurrencyConverter>launch(cc).get();
		// The converter hosts CCFragment in main_f, has no list_f, and marks its own header with
		// the selected tab colour.
		assertTrue(converter.getSupportFragmentManager().findFragmentById(R.id.main_f) instanceof CCFragment);
		assertNotNull(converter.findViewById(R.id.cc_btn));
		assertNull(converter.findViewById(R.id.list_f));
		assertEquals(converter.getColor(R.color.seltab_text), ((TextView) converter.findViewById(R.id.head_ccMain)).getCurrentTextColor());
	}

	@Test
	public void aFailedLoadAfterARemoveShowsTheErrorNotTheOldRows() {
		ActivityController<Currency> c = Robolectric.buildActivity(Currency.class);
		// c.get() exists before setup, so the saved pair list is in place before onCreate reads
		// it; the stored form is a comma list of quoted symbols.
		c.get().getPreferences(Activity.MODE_PRIVATE).edit().putString("pref_currString", "'EURUSD=X','ZZZUSD=X'").commit();
		Currency a = c.setup().get();
		ListView list = a.getListView();
		// Only one row loads, because the second pair gets no quote.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, 30000);
		// No source quotes ZZZ/USD, so the list left after removing EUR/USD loads nothing.
		AlertDialog remove = click(a.findViewById(R.id.removeBtn));
		shadowOf(remove.getListView()).performItemClick(0);
		press(remove, AlertDialog.BUTTON_POSITIVE);
		// Right after the press, the latest dialog is the progress dialog of the reload, and its
		// closing marks the end of the load.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !progress.isShowing(), 30000);
		assertEquals(0, list.getAdapter().getCount());
		// The failed load empties the list and shows the "Error" dialog instead of keeping the old
		// row.
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Each button finishes or leaves the screen, so every check below builds a fresh exit screen.
	 */
	private static CurrencyExit exitScreen(boolean isPro) {
		Intent i = new Intent().putExtra("isPro", isPro);
		return Robolectric.buildActivity(CurrencyExit.class, i).setup().get();
	}

	private static String opened(Activity a) {
		// The data URI of the next started intent; if no activity was started, this throws.
		return shadowOf(a).getNextStartedActivity().getData().toString();
	}

	@Test
	public void exitPromptButtons() {
		CurrencyExit e = exitScreen(false);
		button(e, R.string.label_exit).performClick();
		assertTrue(e.isFinishing());
		// Exit finishes the screen without starting anything.
		assertNull(shadowOf(e).getNextStartedActivity());

		e = exitScreen(false);
		button(e, R.string.label_upgrade).performClick();
		assertEquals("market://details?id=mdr.currencypro", opened(e));
		assertTrue(e.isFinishing());
		e = exitScreen(false);
		button(e, R.string.label_rate).performClick();
		assertEquals("market://details?id=mdr.currency", opened(e));
		e = exitScreen(true);
		button(e, R.string.label_rate).performClick();
		// Rate opens the store page of whichever app the isPro extra names.
		assertEquals("market://details?id=mdr.currencypro", opened(e));
		e = exitScreen(false);
		button(e, R.string.label_web).performClick();
		assertEquals("http://appblog.example", opened(e));

		e = exitScreen(false);
		button(e, R.string.label_more_apps).performClick();
		// More apps also just finishes, with no intent started.
		assertTrue(e.isFinishing());
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void topAppsLeavesOnlyThroughItsButtons() {
		TopApps t = Robolectric.buildActivity(TopApps.class).setup().get();
		assertTrue(t.findViewById(R.id.webview) instanceof WebView);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key is consumed, so the screen stays open.
		assertFalse(t.isFinishing());
		button(t, R.string.label_tab_favourites).performClick();
		Intent fav = shadowOf(t).getNextStartedActivity();
		assertEquals(Currency.class.getName(), fav.getComponent().getClassName());
		// Exact equality checks that FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, fav.getFlags());
		assertTrue(t.isFinishing());

		t = Robolectric.buildActivity(TopApps.class).setup().get();
		button(t, R.string.label_tab_converter).performClick();
		Intent cc = shadowOf(t).getNextStartedActivity();
		assertEquals(CurrencyConverter.class.getName(), cc.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, cc.getFlags());
		assertTrue(t.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// Only valid for views whose background is a plain colour, as the chart period links are.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void proDetailsShowThePairAndTheChartOfTheTappedPeriod() {
		Intent i = new Intent().putExtra("currPair", "EURUSD=X");
		mdr.currencypro.CurrencyDetails d = Robolectric.buildActivity(mdr.currencypro.CurrencyDetails.class, i).setup().get();
		LinearLayout chart = (LinearLayout) d.findViewById(R.id.detChartImg);
		// Waits until both the quote text and the first chart image are present.
		TestSupport.idleUntil(() -> text(d, R.id.detQuote).length() > 0 && chart.getChildCount() > 0, 30000);
		// Fetches the same quote directly for comparison, which assumes it does not change between
		// the two requests.
		CurrencyQuote q = Util.getCurrencyDataFromWeb("'EURUSD=X'", null).getQuotes().get(0);
		assertEquals("EUR/USD", text(d, R.id.detSymbls));
		assertEquals(q.getLastTradePriceOnly(), text(d, R.id.detQuote));
		assertEquals(q.getAsk(), text(d, R.id.detAsk));
		assertEquals(q.getBid(), text(d, R.id.detBid));
		// The ask and bid take one colour from the sign of the change: red when negative, green
		// otherwise.
		int colour = q.isNegative() ? Color.RED : Color.GREEN;
		assertEquals(colour, ((TextView) d.findViewById(R.id.detAsk)).getCurrentTextColor());
		assertEquals(colour, ((TextView) d.findViewById(R.id.detBid)).getCurrentTextColor());
		assertEquals(R.drawable.eur, shadowOf(((ImageView) d.findViewById(R.id.detFrmImg)).getDrawable()).getCreatedFromResId());

		// The old chart view is kept, so the wait can tell when the tap on the one-month link
		// replaces it.
		View old = chart.getChildAt(0);
		d.findViewById(R.id.chartLink1m).performClick();
		TestSupport.idleUntil(() -> chart.getChildCount() > 0 && chart.getChildAt(0) != old, 30000);
		BitmapDrawable shown = (BitmapDrawable) chart.getChildAt(0).getBackground();
		BitmapDrawable month = (BitmapDrawable) mdr.stock.commons.Util.loadCurrencyImageFromWeb("1m", "EURUSD=X", null);
		// The shown bitmap must equal a one-month chart loaded directly, and must differ from the
		// chart shown before.
		assertTrue(month.getBitmap().sameAs(shown.getBitmap()));
		assertFalse(((BitmapDrawable) old.getBackground()).getBitmap().sameAs(shown.getBitmap()));
		// The selected period link turns yellow and the others stay transparent.
		assertEquals(Color.YELLOW, background(d, R.id.chartLink1m));
		assertEquals(Color.TRANSPARENT, background(d, R.id.chartLink1d));

		d.findViewById(R.id.detInverseBtn).performClick();
		TestSupport.idleUntil(() -> "USD/EUR".equals(text(d, R.id.detSymbls)), 30000);
		TextView quote = (TextView) d.findViewById(R.id.detQuote);
		// Clearing the quote lets the wait detect the refresh rewriting it; the pair must still be
		// inverted afterwards.
		quote.setText("");
		d.findViewById(R.id.detRefreshBtn).performClick();
		TestSupport.idleUntil(() -> quote.length() > 0, 30000);
		assertEquals("USD/EUR", text(d, R.id.detSymbls));
		d.findViewById(R.id.detExitBtn).performClick();
		assertTrue(d.isFinishing());
	}
}
