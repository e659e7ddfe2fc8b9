/*
 * Robolectric tests of StockList. One long test drives the tabs, the option menu and the list rows
 * on a single activity; a second checks the ad slot and the lifecycle when the remove-ads purchase
 * is owned. rows renders every adapter view to read the names, reloaded waits for a name to
 * appear, dialog takes the latest alert dialog and clears the shadow's record, and click presses a
 * button and then runs the main looper. Picks from AddStock are fed back with receiveResult.
 */
package mdr.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mdr.TestSupport;
import mdr.commons.ad.RemoveAd;
import mdr.stock.commons.R;
import mdr.stock.commons.StockQuote;
import mdr.stocks.portfolio.PortfolioActivity;
import stubs.billing.BillingService;

/** The stock list's tabs, its menu and a row opening the details. */
@RunWith(RobolectricTestRunner.class)
public class StockListTest {

	/**
	 * Builds each row through the adapter's getView and reads its name, so the result follows the
	 * adapter's order.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.stkRowName)).getText().toString());
		}
		return names;
	}

	private static void reloaded(ListView list, String name) {
		TestSupport.idleUntil(() -> rows(list).contains(name), 30000);
	}

	/**
	 * Waits with a limit of 5000 for a dialog, then resets ShadowAlertDialog so a later call
	 * cannot return the same dialog before the next one appears.
	 */
	private static AlertDialog dialog() {
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return d;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper lets work posted by the button handler run before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsMenuAndRows() throws Exception {
		StockList sl = Robolectric.buildActivity(StockList.class).setup().get();
		ListView list = (ListView) sl.findViewById(R.id.stock_listview);
		// the default stocks the quote service knows, sorted by name, with price and coloured change
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
		assertEquals(List.of("Alphabet Inc.", "Altaba Inc.", "Apple Inc.", "Cisco Systems, Inc.", "Infosys Limited",
				"International Business Machines Corporation", "JPMorgan Chase & Co.", "Microsoft Corporation"), rows(list));
		// Index 7 is Microsoft Corporation, the last of the eight names sorted above.
		View msft = list.getAdapter().getView(7, null, list);
		assertEquals("415.50", ((TextView) msft.findViewById(R.id.stkRowPrice)).getText().toString());
		TextView change = (TextView) msft.findViewById(R.id.stkRowChange);
		assertEquals("-1.82 (-0.44%)", change.getText().toString());
		assertEquals(Color.RED, change.getCurrentTextColor());
		// Opening the list shows the toast that tells the user a row opens the details.
		assertEquals(sl.getString(R.string.toast_notify_stockdet), ShadowToast.getTextOfLatestToast());

		// Search: AddStock for stocks; the pick comes back and is added
		shadowOf(sl).clickMenuItem(R.id.menu_search);
		Intent search = shadowOf(sl).getNextStartedActivity();
		assertEquals(0, search.getIntExtra("type", -1));
		AddStock add = TestSupport.<AddStock>launch(search).get();
		((EditText) add.findViewById(R.id.searchTxt)).setText("amazon");
		add.findViewById(R.id.searchBtn).performClick();
		ListView found = (ListView) add.findViewById(R.id.addstk_list);
		TestSupport.idleUntil(() -> found.getAdapter().getCount() > 0, 30000);
		found.getAdapter().getView(0, null, found).findViewById(R.id.addBtn).performClick();
		// The AddStock result code and intent are handed back with the same request intent; AMZN
		// is then toasted as added and Amazon.com, Inc. appears after the reload.
		shadowOf(sl).receiveResult(search, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("AMZN : " + sl.getString(R.string.toast_stk_added), ShadowToast.getTextOfLatestToast());
		reloaded(list, "Amazon.com, Inc.");
		// a symbol already listed only toasts
		shadowOf(sl).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("addStk", "IBM"));
		assertEquals("IBM : " + sl.getString(R.string.toast_stk_exist), ShadowToast.getTextOfLatestToast());

		// change_mode switches to the markets tab (default indices, the Dow from G) before adding
		shadowOf(sl).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("addStk", "^GSPC").putExtra("change_mode", 1));
		// With change_mode 1 the action bar moves to tab 1 before ^GSPC is added, so the toast is
		// the markets-added one.
		assertEquals(1, sl.getActionBar().getSelectedNavigationIndex());
		assertEquals("^GSPC : " + sl.getString(R.string.toast_mkt_added), ShadowToast.getTextOfLatestToast());
		reloaded(list, "S&P 500");
		// The markets tab then holds eight rows, among them the Dow, whose quote is flagged as a G
		// code.
		TestSupport.idleUntil(() -> rows(list).size() == 8, 30000);
		int dow = rows(list).indexOf("Dow Jones Industrial Average");
		assertTrue(((StockQuote) list.getAdapter().getItem(dow)).isGcode);

		// Remove (multi-choice) takes the checked index out
		shadowOf(sl).clickMenuItem(R.id.menu_remove);
		AlertDialog remove = dialog();
		// clickOnItem checks the dialog item at S&P 500's list index, so the remove dialog's items
		// follow the list's order.
		shadowOf(remove).clickOnItem(rows(list).indexOf("S&P 500"));
		click(remove, DialogInterface.BUTTON_POSITIVE);
		assertEquals(sl.getString(R.string.toast_mkt_removed), ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> rows(list).size() == 7, 30000);

		// a row opens Details
		int dowRow = rows(list).indexOf("Dow Jones Industrial Average");
		list.performItemClick(list.getAdapter().getView(dowRow, null, list), dowRow, 0);
		Intent details = shadowOf(sl).getNextStartedActivity();
		assertEquals(Details.class.getName(), details.getComponent().getClassName());
		// The Dow row passes the G-style symbol .DJI and stk_isdow true.
		assertEquals(".DJI", details.getStringExtra("stk_symbol"));
		assertTrue(details.getBooleanExtra("stk_isdow", false));

		// the Portfolio tab opens the portfolio; back on the stocks tab the list is there again
		sl.getActionBar().setSelectedNavigationItem(2);
		assertEquals(PortfolioActivity.class.getName(), shadowOf(sl).getNextStartedActivity().getComponent().getClassName());
		// Returning to tab 0 must reload the stocks, so Amazon.com, Inc., added earlier, shows
		// again.
		sl.getActionBar().setSelectedNavigationItem(0);
		reloaded(list, "Amazon.com, Inc.");
		shadowOf(sl).clickMenuItem(R.id.menu_refresh);
		// Refresh shows a loading dialog at once; its closing marks the end of the reload, after
		// which the added stock must still be listed.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		TestSupport.idleUntil(() -> !loading.isShowing(), 30000);
		assertTrue(rows(list).contains("Amazon.com, Inc."));

		// Share, Rate, Web, Pro, Policy
		shadowOf(sl).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(sl).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share wraps the send intent in a chooser, so the text is read from the inner intent's
		// EXTRA_TEXT.
		assertEquals(sl.getString(R.string.stk_share_txt), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(sl).clickMenuItem(R.id.menu_rate);
		// Rate opens the store page of this app's own package.
		assertEquals("market://details?id=" + sl.getPackageName(), shadowOf(sl).getNextStartedActivity().getDataString());
		shadowOf(sl).clickMenuItem(R.id.menu_web);
		// The web item asks first, and only the positive button starts the intent with the news
		// address.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://news-updates.example", shadowOf(sl).getNextStartedActivity().getDataString());
		shadowOf(sl).clickMenuItem(R.id.menu_stockspro);
		assertEquals(sl.getString(R.string.dialogtitle_upgrade), shadowOf(dialog()).getTitle().toString());
		shadowOf(sl).clickMenuItem(R.id.menu_policy);
		assertNotNull(shadowOf(sl).getNextStartedActivity().getData());

		// Consent shows only in the EEA
		Menu menu = new RoboMenu(sl);
		sl.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_consent).isVisible());
		// The EEA flag is static, so it is set back to false in finally even when an assertion
		// fails, keeping later tests outside the EEA.
		mdr.commons.ad.StaticData.setEEA(true);
		try {
			menu = new RoboMenu(sl);
			sl.onCreateOptionsMenu(menu);
			assertTrue(menu.findItem(R.id.menu_consent).isVisible());
			shadowOf(sl).clickMenuItem(R.id.menu_consent);
			assertEquals("Ads and your data", shadowOf(dialog()).getTitle().toString());
		} finally {
			mdr.commons.ad.StaticData.setEEA(false);
		}

		// Exit asks first
		shadowOf(sl).clickMenuItem(R.id.menu_exit);
		AlertDialog leave = dialog();
		assertEquals("Are you sure want to leave current screen?", shadowOf(leave).getMessage().toString());
		// The neutral button is the one that confirms leaving, and it finishes the activity.
		click(leave, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(sl.isFinishing());
	}

	@Test
	public void adFreeListPausesResumesAndCloses() {
		// the remote config defaults a start screen sets (is_ad on); the remove-ads purchase owned
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(mdr.utilhelper.R.xml.remote_config_defaults);
		// The owned flag on the billing stub is static as well, so it is cleared in finally.
		BillingService.setOwned(RemoveAd.PRODUCT_REMOVE_AD, true);
		try {
			ActivityController<StockList> c = Robolectric.buildActivity(StockList.class).setup();
			// With is_ad on but remove-ads owned, no ad view is added to the ad container.
			assertEquals(0, ((LinearLayout) c.get().findViewById(R.id.ad)).getChildCount());
			// Runs through pause, resume, a second pause, stop and destroy; the test passes only
			// if each call returns without throwing while ads are off.
			c.pause().resume().pause().stop().destroy();
		} finally {
			BillingService.setOwned(RemoveAd.PRODUCT_REMOVE_AD, false);
		}
	}
}
