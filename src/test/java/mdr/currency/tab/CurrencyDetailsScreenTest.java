/*
 * Opens the tablet details screen from the first favourites row, checks it against the quote
 * behind that row, then inverts the pair from the menu and follows the chart tap to Chart. Colours
 * are compared as raw ARGB ints: 0xFFFF0000 is opaque red for a falling pair and 0xFF00FF00 is
 * opaque green for a rising one.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mdr.TestSupport;
import mdr.currencycommons.CurrencyQuote;
import mdr.stock.commons.Chart;
import mdr.stocks.commons.tab.R;

/** A pair's details screen shows title, rate, ask and bid and the chart; Inverse flips it; the chart opens Chart. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyDetailsScreenTest {

	/**
	 * Returns the TextView itself, so callers can read both its text and its colour.
	 */
	private static TextView text(CurrencyDetailsActivity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	@Test
	public void detailsInverseAndFullChart() throws Exception {
		CurrencyTabActivity host = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		// Waits until all seven default pairs are loaded; item 0 is EUR/USD.
		ListView lv = CurrencyTabActivityTest.loadedList(host, R.id.list_f, 7);
		CurrencyQuote pair = (CurrencyQuote) lv.getAdapter().getItem(0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Launches the Intent that the row click started, allowing up to 5000 ms.
		CurrencyDetailsActivity screen = TestSupport.<CurrencyDetailsActivity>launch(TestSupport.nextStarted(host, 5000)).get();
		LinearLayout chart = (LinearLayout) screen.findViewById(R.id.detChartImg);

		// EUR/USD falls in the data file: ask and bid are red.
		TestSupport.idleUntil(() -> text(screen, R.id.stkName).length() > 0 && chart.getChildCount() > 0, 30000);
		assertEquals("EUR/USD", text(screen, R.id.stkName).getText().toString());
		// The action bar title repeats the pair name.
		assertEquals("EUR/USD", screen.getActionBar().getTitle().toString());
		assertEquals(pair.getLastTradePriceOnly(), text(screen, R.id.stkValue).getText().toString());
		assertEquals(pair.getAsk(), text(screen, R.id.ask).getText().toString());
		assertEquals(pair.getBid(), text(screen, R.id.bid).getText().toString());
		assertEquals(0xFFFF0000, text(screen, R.id.ask).getCurrentTextColor());
		assertEquals(0xFFFF0000, text(screen, R.id.bid).getCurrentTextColor());

		// Inverse: USD/EUR rises, so green.
		shadowOf(screen).clickMenuItem(R.id.menu_inverse);
		// Inverse reloads the screen, so the test waits for the new name before checking colours;
		// otherwise it would read the old red.
		TestSupport.idleUntil(() -> text(screen, R.id.stkName).getText().toString().equals("USD/EUR"), 30000);
		assertEquals(0xFF00FF00, text(screen, R.id.ask).getCurrentTextColor());
		assertEquals(0xFF00FF00, text(screen, R.id.bid).getCurrentTextColor());

		// The chart opens the full chart of the pair shown.
		chart.performClick();
		Intent full = shadowOf(screen).getNextStartedActivity();
		assertEquals(Chart.class.getName(), full.getComponent().getClassName());
		assertEquals("USDEUR=X", full.getStringExtra("stk_symbol"));
		assertEquals("USD/EUR", full.getStringExtra("stk_name"));
		// Both defaults are the opposite of the expected values, so each extra must really be
		// present.
		assertFalse(full.getBooleanExtra("isAdFree", true));
		assertTrue(full.getBooleanExtra("allCharts", false));
	}
}
