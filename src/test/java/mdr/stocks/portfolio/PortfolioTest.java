/*
 * Robolectric tests of PortfolioActivity: holdings are listed, priced from the quote service,
 * added through AddStock in fund mode, removed through a multi-choice dialog, and kept across a
 * new activity. pricedList is the shared wait. It returns the list only once both the row count
 * and the current total match, because prices arrive after the rows. Both tests start from the
 * same sample holding.
 */
package mdr.stocks.portfolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.stock.commons.R;
import mdr.stocks.AddStock;

/** The portfolio prices its holdings, adds a fund through the fund search, removes, refreshes and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waiting on the count alone could pass before the prices land, so the current total text must
	 * also match; the list is returned for row checks.
	 */
	private static ListView pricedList(Activity activity, int count, String currTotal) {
		ListView list = (ListView) activity.findViewById(R.id.pf_list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == count
				&& currTotal.equals(text(activity, R.id.pf_total_curr)), 30000);
		return list;
	}

	@Test
	public void holdingsArePricedAddedRemovedAndKept() throws Exception {
		PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		// nothing stored yet: the sample holding, priced from the quote service
		ListView list = pricedList(activity, 1, "336.50");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("CPODX", text(row, R.id.pf_code));
		assertEquals("Morgan Stanley Multi Cap Growth I", text(row, R.id.pf_name));
		assertEquals("Units: 10.000", text(row, R.id.pf_units));
		assertEquals("Bought at: 10.00", text(row, R.id.pf_buy));
		assertEquals("Price: 33.65", text(row, R.id.pf_price));
		// Worked numbers: 10 units bought at 10.00 cost 100.00, and at a price of 33.65 they are
		// worth 336.50, a gain of +236.50, which is 236.50% of the cost.
		assertEquals("0.48(1.45%)", text(row, R.id.pf_change));
		assertEquals("Cost: 100.00", text(row, R.id.pf_buy_total));
		assertEquals("Value: 336.50", text(row, R.id.pf_curr_total));
		assertEquals("100.00", text(activity, R.id.pf_total_buy));
		assertEquals("+236.50 (236.50%)", text(activity, R.id.pf_total_gain));

		// add: the fund search, then units and buy price
		activity.findViewById(R.id.pf_add_btn).performClick();
		Intent search = TestSupport.nextStarted(activity, 5000);
		// type 5 opens AddStock as the fund search, where the stock list uses type 0.
		assertEquals(5, search.getIntExtra("type", -1));
		AddStock addStock = TestSupport.<AddStock>launch(search).get();
		// "morgan" also names a stock: the fund search keeps the fund only
		((EditText) addStock.findViewById(R.id.searchTxt)).setText("morgan");
		addStock.findViewById(R.id.searchBtn).performClick();
		ListView found = (ListView) addStock.findViewById(R.id.addstk_list);
		TestSupport.idleUntil(() -> found.getAdapter().getCount() > 0, 30000);
		// Exactly one result must remain: the fund.
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.addBtn).performClick();
		// The pick comes back through receiveResult, and the portfolio then asks for units and buy
		// price in a dialog with two input fields.
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(addStock).getResultIntent());
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) units.findViewById(R.id.pf_units_in)).setText("5");
		((EditText) units.findViewById(R.id.pf_buy_price_in)).setText("30");
		units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 5 units bought at 30 add 150.00 to the cost, making 250.00; at a price of 33.65 they are
		// worth 168.25, and with the sample's 336.50 the total value is 504.75.
		list = pricedList(activity, 2, "504.75");
		assertEquals("250.00", text(activity, R.id.pf_total_buy));
		assertEquals("Value: 168.25", text(list.getAdapter().getView(1, null, list), R.id.pf_curr_total));

		// remove the sample holding
		activity.findViewById(R.id.pf_remove_btn).performClick();
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(remove).clickOnItem(0);
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing item 0, the sample holding, leaves only the new fund: a cost of 150.00 and a
		// value of 168.25.
		pricedList(activity, 1, "168.25");
		assertEquals("150.00", text(activity, R.id.pf_total_buy));

		// a restart shows the kept holding; refresh prices it again
		PortfolioActivity again = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		// A new activity reads the stored holdings back, so the kept fund shows with its 5 units
		// written to three decimals.
		list = pricedList(again, 1, "168.25");
		assertEquals("Units: 5.000", text(list.getAdapter().getView(0, null, list), R.id.pf_units));
		View progress = again.findViewById(R.id.pf_progress);
		again.findViewById(R.id.pf_refresh_btn).performClick();
		// Refresh shows the progress view at once and hides it when pricing ends; the total must
		// stay 168.25.
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE, 30000);
		assertEquals("168.25", text(again, R.id.pf_total_curr));
	}

	@Test
	public void removingEveryHoldingStaysEmptyAfterARestart() {
		PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		pricedList(activity, 1, "336.50");
		activity.findViewById(R.id.pf_remove_btn).performClick();
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(remove).clickOnItem(0);
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no holdings left, the list is empty and the total reads 0.00.
		pricedList(activity, 0, "0.00");

		PortfolioActivity again = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		// The emptied portfolio is stored as well, so a restart does not bring the sample holding
		// back.
		assertEquals(0, ((ListView) again.findViewById(R.id.pf_list)).getAdapter().getCount());
		assertEquals("0.00", text(again, R.id.pf_total_curr));
	}
}
