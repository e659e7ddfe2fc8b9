/*
 * Checks the tablet host's three action-bar tabs and how the host routes content between its
 * titles container and an optional details pane. The static helpers are shared with the other
 * tablet tests: loadedList waits for a list fragment's adapter to reach a count, symbol reads a
 * row's pair, select switches tabs and runs the main looper, and menu clicks an item and returns
 * whatever activity it started. In the default one-pane layout, a row click starts
 * CurrencyDetailsActivity. Under the "large" qualifier, the details container is visible and a row
 * click replaces the fragment there, with no activity started.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.currency.tab.fragment.CCFragment;
import mdr.currency.tab.fragment.CurrencyDetailsFragment;
import mdr.currency.tab.fragment.CurrencyFragment;
import mdr.currency.tab.fragment.HomeCurrencyFragment;
import mdr.currencycommons.AddCurrencyActivity;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.CurrencyUnit;
import mdr.stock.commons.ReArrange;
import mdr.stocks.commons.tab.R;

/** The currency tablet host's tabs, its menu on the shown fragment, and details after a selection. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTabActivityTest {

	/**
	 * Each poll looks the fragment up again and treats a view that is not yet created as not
	 * loaded, because the titles container may change while loading.
	 */
	static ListView loadedList(CurrencyTabActivity host, int id, int count) {
		TestSupport.idleUntil(() -> {
			Fragment f = host.getFragmentManager().findFragmentById(R.id.titles);
			ListView lv = f.getView() == null ? null : (ListView) f.getView().findViewById(id);
			return lv != null && lv.getAdapter().getCount() == count;
		}, 30000);
		// Fetches the list again after the wait, because the one found inside the lambda is not
		// visible out here.
		return (ListView) host.getFragmentManager().findFragmentById(R.id.titles).getView().findViewById(id);
	}

	static String symbol(ListView lv, int pos) {
		return ((CurrencyQuote) lv.getAdapter().getItem(pos)).getSymbol();
	}

	static void select(ActionBar bar, int pos) {
		bar.selectTab(bar.getTabAt(pos));
		// A tab change commits a fragment transaction on the main looper; idling runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The returned Intent may be null when the item starts nothing, as with Remove or Inverse;
	 * callers ignore it then.
	 */
	static Intent menu(CurrencyTabActivity host, int itemId) {
		shadowOf(host).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void tabsMenuAndDetailsScreen() {
		CurrencyTabActivity host = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		ActionBar bar = host.getActionBar();
		String[] titles = host.getResources().getStringArray(R.array.ctab_head_titles);
		// The tab texts come from ctab_head_titles, in tab order.
		assertEquals(3, bar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText());
		}
		// Keeps the first list fragment, so the test can later show that returning to tab 0 reuses
		// it.
		CurrencyFragment list = (CurrencyFragment) host.getFragmentManager().findFragmentById(R.id.titles);
		ListView lv = loadedList(host, R.id.list_f, 7);

		// The menu reaches the list's hooks.
		assertEquals(AddCurrencyActivity.class.getName(), menu(host, R.id.menu_add).getComponent().getClassName());
		assertEquals(ReArrange.class.getName(), menu(host, R.id.menu_rearrange).getComponent().getClassName());
		menu(host, R.id.menu_remove);
		AlertDialog remove = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, remove.getListView().getAdapter().getCount());
		// The dialog is dismissed without choosing anything, so the list keeps seven pairs for the
		// inverse step.
		remove.dismiss();
		menu(host, R.id.menu_inverse);
		// After inverse, the first pair EURUSD=X becomes USDEUR=X.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 7 && symbol(lv, 0).equals("USDEUR=X"), 30000);
		shadowOf(host).clickMenuItem(R.id.menu_refresh);
		// Refresh empties the adapter at once, before the reload brings all seven pairs back.
		assertEquals(0, lv.getAdapter().getCount());
		loadedList(host, R.id.list_f, 7);

		// One pane: a row opens the details screen.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent details = TestSupport.nextStarted(host, 5000);
		assertEquals(CurrencyDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(symbol(lv, 2), details.getStringExtra("stk_symbol"));
		assertEquals(((CurrencyQuote) lv.getAdapter().getItem(2)).getName(), details.getStringExtra("stk_name"));
		// The default passed is true, so reading false proves the extra was set to false.
		assertFalse(details.getBooleanExtra("isSource_G", true));

		// The converter tab: Inverse swaps its pickers.
		select(bar, 1);
		CCFragment cc = (CCFragment) host.getFragmentManager().findFragmentById(R.id.titles);
		// The same inverse item reaches the converter while tab 1 is shown, turning its
		// from-picker from EUR to USD.
		menu(host, R.id.menu_inverse);
		Spinner from = (Spinner) cc.getView().findViewById(R.id.cc_spinnerFrm);
		assertEquals("USD", ((CurrencyUnit) from.getSelectedItem()).getSymbol());

		// The home currency tab, then back to the same list fragment.
		select(bar, 2);
		assertTrue(host.getFragmentManager().findFragmentById(R.id.titles) instanceof HomeCurrencyFragment);
		select(bar, 0);
		// assertSame shows that the fragment instance is reused, not recreated.
		assertSame(list, host.getFragmentManager().findFragmentById(R.id.titles));
	}

	@Test
	@Config(qualifiers = "large")
	public void twoPanesShowTheSelectionBesideTheList() {
		CurrencyTabActivity host = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		assertEquals(View.VISIBLE, host.findViewById(R.id.details).getVisibility());
		ListView lv = loadedList(host, R.id.list_f, 7);
		// The extra idle lets the host's automatic selection of row 0 reach the details pane.
		shadowOf(Looper.getMainLooper()).idle();
		CurrencyDetailsFragment shown = (CurrencyDetailsFragment) host.getFragmentManager().findFragmentById(R.id.details);
		// With no click yet, the details pane shows the first row.
		assertEquals(symbol(lv, 0), shown.getReqSymbl());

		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		shown = (CurrencyDetailsFragment) host.getFragmentManager().findFragmentById(R.id.details);
		assertEquals(symbol(lv, 3), shown.getReqSymbl());
		// In two panes, the selection stays beside the list and no activity is started.
		assertNull(shadowOf(host).getNextStartedActivity());

		// The converter shows its pair there too, without a chart button.
		select(host.getActionBar(), 1);
		CCFragment cc = (CCFragment) host.getFragmentManager().findFragmentById(R.id.titles);
		// The converter hides its chart button, because the details pane is already beside it.
		assertEquals(View.GONE, cc.getView().findViewById(R.id.cc_chartBtn).getVisibility());
		// The converter's EUR/USD pair reaches the details pane asynchronously, so the test polls
		// for it.
		TestSupport.idleUntil(() -> "EURUSD=X".equals(((CurrencyDetailsFragment) host.getFragmentManager()
				.findFragmentById(R.id.details)).getReqSymbl()), 30000);
	}
}
