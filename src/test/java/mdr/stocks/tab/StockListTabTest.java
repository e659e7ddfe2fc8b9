/*
 * Checks the tablet host StockListTab: its action-bar tabs, the options menu as it acts on
 * whichever fragment fills the titles container, the remove-ads tab, and what a row click does in
 * one pane and in two. Each test builds the host with Robolectric, and tab changes and menu clicks
 * are followed by idling the main looper. Started screens are read back as intents rather than
 * run, except RemoveAd, which is launched so its buy button can be pressed. The billing stub's
 * owned set and StaticData's EEA flag are static, so the tests that change them set them back.
 */
package mdr.stocks.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.commons.ad.RemoveAd;
import mdr.commons.ad.StaticData;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.Settings;
import mdr.stock.commons.StockQuote;
import mdr.stocks.AddStock;
import mdr.stocks.Details;
import mdr.stocks.commons.tab.R;
import mdr.stocks.portfolio.fragments.MFPortfolioFragment;
import stubs.billing.BillingService;

/** The tablet host's tabs, menu, remove-ads tab and rows, in one pane and in two. */
@RunWith(RobolectricTestRunner.class)
public class StockListTabTest {

	/** The list's view is made anew each time the fragment is attached. */
	private static ListView loadedList(StockListFragment list, int count) {
		// Callers pass the row count they expect (5 stocks, 3 indices), because the adapter fills
		// only after the quotes load. The view is fetched after the wait, since a reattach makes a
		// new one.
		TestSupport.idleUntil(() -> list.getStkListView().getAdapter().getCount() == count, 30000);
		return list.getStkListView();
	}

	private static void select(ActionBar bar, int pos) {
		// Selecting a tab can swap fragments through a transaction; the idle lets that run before
		// the test looks the fragments up.
		bar.selectTab(bar.getTabAt(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent menu(StockListTab host, int itemId) {
		shadowOf(host).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes and returns the next recorded start, so each call
		// consumes one intent. A menu item that only shows a dialog leaves none, and the result is
		// then null.
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void tabsMenuRemoveAdAndRowsInOnePane() throws Exception {
		// the remote config defaults a start screen sets (is_ad on)
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(mdr.utilhelper.R.xml.remote_config_defaults);
		// The defaults must be set before the host is built so that setup reads them; for a key
		// that is not set, the stub's getBoolean gives false.
		ActivityController<StockListTab> c = Robolectric.buildActivity(StockListTab.class).setup();
		StockListTab host = c.get();
		ActionBar bar = host.getActionBar();
		String[] titles = host.getResources().getStringArray(R.array.tab_head_titles);
		// The last title is the remove-ads tab, which setup does not add; the test adds it by hand
		// further down.
		assertEquals(titles.length - 1, bar.getTabCount());
		for (int i = 0; i < bar.getTabCount(); i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText());
		}
		// No details container in the default layout means the host runs in one pane.
		assertNull(host.findViewById(R.id.details));

		// Stocks and Markets share one list fragment that switches its mode.
		StockListFragment list = (StockListFragment) host.getFragmentManager().findFragmentById(R.id.titles);
		// The host starts on the stock list: five rows before any tab change.
		loadedList(list, 5);
		select(bar, 1);
		// Markets reuses the same fragment instance, which switches its code string to the base
		// index list and reloads to three rows.
		assertSame(list, host.getFragmentManager().findFragmentById(R.id.titles));
		assertEquals(host.getString(R.string.base_indx_string), list.getCurrString());
		loadedList(list, 3);

		// The menu acts on the list fragment.
		Intent search = menu(host, R.id.menu_search);
		assertEquals(AddStock.class.getName(), search.getComponent().getClassName());
		// Type 1 asks AddStock for a stock-list search; the portfolio tab below sends 5.
		assertEquals(1, search.getIntExtra("type", -1));
		assertEquals(ReArrange.class.getName(), menu(host, R.id.menu_rearrange).getComponent().getClassName());
		assertEquals(Settings.class.getName(), menu(host, R.id.menu_settings).getComponent().getClassName());
		menu(host, R.id.menu_remove);
		// Remove shows a dialog rather than starting a screen; its list holds one item per shown
		// index, three here.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(host).clickMenuItem(R.id.menu_refresh);
		// The refresh shows the progress bar at once and sets it to GONE when the reload ends, so
		// the two checks cover both ends of the reload.
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.progress_bar).getVisibility());
		TestSupport.idleUntil(() -> list.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE, 30000);

		// Portfolio: its own fragment, and the menu acts on it.
		select(bar, 2);
		// Tab 2 puts a different fragment type into the same container, and the menu then acts on
		// that fragment.
		assertTrue(host.getFragmentManager().findFragmentById(R.id.titles) instanceof MFPortfolioFragment);
		Intent add = menu(host, R.id.menu_search);
		assertEquals(AddStock.class.getName(), add.getComponent().getClassName());
		assertEquals(5, add.getIntExtra("type", -1));
		assertEquals(Settings.class.getName(), menu(host, R.id.menu_settings).getComponent().getClassName());

		// Exit asks the leave question; Rate and Share start their intents; Consent only in the EEA.
		menu(host, R.id.menu_exit);
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to leave current screen?", shadowOf(leave).getMessage().toString());
		// The negative answer keeps the host open so the remaining checks can run.
		leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("market://details?id=" + host.getPackageName(), menu(host, R.id.menu_rate).getDataString());
		assertEquals(Intent.ACTION_CHOOSER, menu(host, R.id.menu_share).getAction());
		assertFalse(shadowOf(host).getOptionsMenu().findItem(R.id.menu_consent).isVisible());
		StaticData.setEEA(true);
		// The consent item's visibility is read when the menu is rebuilt, so the menu is
		// invalidated and the looper idled before the check.
		host.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(host).getOptionsMenu().findItem(R.id.menu_consent).isVisible());
		menu(host, R.id.menu_consent);
		assertEquals("Ads and your data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Clears the static flag so later tests see no EEA.
		StaticData.setEEA(false);

		// The remove-ads tab opens RemoveAd; the purchase is not made, ads stay on, and the host
		// goes back to the first tab.
		bar.addTab(bar.newTab().setText(titles[titles.length - 1]).setTabListener(host), true);
		// Adding the tab as selected, with the host as its listener, starts RemoveAd; nextStarted
		// is given up to 5000 to see that start.
		Intent removeAd = TestSupport.nextStarted(host, 5000);
		assertEquals(RemoveAd.class.getName(), removeAd.getComponent().getClassName());
		RemoveAd screen = (RemoveAd) TestSupport.launch(removeAd).get();
		screen.findViewById(mdr.utilhelper.R.id.removeAdBuy).performClick();
		// The billing stub answers a purchase on the main looper with not purchased, and this idle
		// delivers that answer before the status text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(mdr.utilhelper.R.string.remove_ad_not_made),
				((TextView) screen.findViewById(mdr.utilhelper.R.id.removeAdStatus)).getText().toString());
		assertFalse(StaticData.isAdFree(host));
		// After pause and resume the host is expected back on tab 0 and, since nothing was bought,
		// still showing an AdView as the first child of the ad container.
		c.pause().resume();
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(((LinearLayout) host.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

		// One pane: a row opens Details.
		ListView lv = loadedList(list, 5);
		// The arguments are the row view, its position and its id; in one pane the click starts
		// Details carrying the row's symbol.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent details = TestSupport.nextStarted(host, 5000);
		assertEquals(Details.class.getName(), details.getComponent().getClassName());
		assertEquals(((StockQuote) lv.getAdapter().getItem(0)).getSymbol(), details.getStringExtra("stk_symbol"));
	}

	@Test
	@Config(qualifiers = "large")
	public void twoPanesShowDetailsBesideTheList() {
		// The large qualifier selects the layout that has a details container, so the host runs in
		// two panes.
		StockListTab host = Robolectric.buildActivity(StockListTab.class).setup().get();
		View detailsPane = host.findViewById(R.id.details);
		assertNotNull(detailsPane);
		StockListFragment list = (StockListFragment) host.getFragmentManager().findFragmentById(R.id.titles);
		ListView lv = loadedList(list, 5);

		// A click on row 1 fills the details fragment with that row's symbol and starts no
		// activity, unlike in one pane.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		DetailsFragment details = (DetailsFragment) host.getFragmentManager().findFragmentById(R.id.details);
		assertEquals(((StockQuote) lv.getAdapter().getItem(1)).getSymbol(), details.getReqSymbl());
		assertNull(shadowOf(host).getNextStartedActivity());

		// The details pane is hidden while the portfolio shows.
		select(host.getActionBar(), 2);
		// The details pane is GONE while the portfolio shows and VISIBLE again back on tab 0.
		assertEquals(View.GONE, detailsPane.getVisibility());
		select(host.getActionBar(), 0);
		assertEquals(View.VISIBLE, detailsPane.getVisibility());
	}

	@Test
	public void ownedRemoveAdsPurchaseShowsNoBanner() {
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(mdr.utilhelper.R.xml.remote_config_defaults);
		// Marks the product owned before the host is built, so setup sees it; the finally clears
		// the mark so other tests keep their ads.
		BillingService.setOwned(RemoveAd.PRODUCT_REMOVE_AD, true);
		try {
			StockListTab host = Robolectric.buildActivity(StockListTab.class).setup().get();
			assertTrue(StaticData.isAdFree(host));
			// Ad-free leaves the ad container empty even though the remote-config defaults turn
			// is_ad on.
			assertEquals(0, ((LinearLayout) host.findViewById(R.id.ad)).getChildCount());
		} finally {
			BillingService.setOwned(RemoveAd.PRODUCT_REMOVE_AD, false);
		}
	}
}
