/*
 * Walks the Details screen for MSFT as a stock-list row would open it, then follows its links. The
 * first wait needs both the quote text and a chart view inside the chart container. The later
 * MoreDetails checks compare its fields with those Details has already filled. Each click is
 * followed by its own getNextStartedActivity, because started activities are taken from the shadow
 * one at a time.
 */
package mdr.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mdr.TestSupport;
import mdr.stock.commons.Chart;
import mdr.stock.commons.R;

/** The details of a listed stock, its chart periods, the full chart and the more-details screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsChartAndMoreDetails() throws Exception {
		// as a stock list row starts it
		Intent open = new Intent().putExtra("stk_symbol", "MSFT").putExtra("stk_isdow", false);
		Details d = Robolectric.buildActivity(Details.class, open).setup().get();
		LinearLayout chart = (LinearLayout) d.findViewById(R.id.detChartImg);
		// Both the quote and the first chart must be present before the progress bar is expected
		// to be gone.
		TestSupport.idleUntil(() -> text(d, R.id.stkValue).length() > 0 && chart.getChildCount() > 0, 30000);
		assertEquals(View.GONE, d.findViewById(R.id.progressBar).getVisibility());
		assertEquals("Microsoft Corporation", text(d, R.id.stkName));
		assertEquals("415.50", text(d, R.id.stkValue));
		assertEquals("-1.82 (-0.44%)", text(d, R.id.stkChange));
		assertEquals(Color.RED, ((TextView) d.findViewById(R.id.stkChange)).getCurrentTextColor());
		assertEquals("417.32", text(d, R.id.prevCloseVal));
		// Open, day range and year range are matched by pattern or checked against each other
		// rather than fixed; the day range must read low, space, dash, space, high.
		assertTrue(text(d, R.id.openVal).matches("41\\d\\.\\d\\d"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.openTxt).getVisibility());
		assertEquals(text(d, R.id.dayLowVal) + " - " + text(d, R.id.dayHighVal), text(d, R.id.dayRangeVal));
		assertTrue(text(d, R.id.yearRangeVal).matches("\\d{3}\\.\\d\\d - \\d{3}\\.\\d\\d"));
		// Last trade time must read as three word characters, a day, a 12-hour time ending in AM
		// or PM, then further text.
		assertTrue(text(d, R.id.lastTrdTimeVal).matches("\\w{3} \\d+ \\d+:\\d\\d[AP]M .+"));
		assertEquals("NASDAQ", text(d, R.id.exchngVal));

		// a period link loads that chart and becomes the selected one
		View oldChart = chart.getChildAt(0);
		d.findViewById(R.id.chartLink5d).performClick();
		// The first chart child is kept so the wait can tell when the 5-day chart has replaced it.
		TestSupport.idleUntil(() -> chart.getChildCount() > 0 && chart.getChildAt(0) != oldChart, 30000);
		// The selected period link gets the ics_bar colour as its ColorDrawable background, and
		// the other links a different colour.
		int selected = d.getResources().getColor(R.color.ics_bar);
		assertEquals(selected, ((ColorDrawable) d.findViewById(R.id.chartLink5d).getBackground()).getColor());
		assertNotEquals(selected, ((ColorDrawable) d.findViewById(R.id.chartLink1d).getBackground()).getColor());

		// the chart itself and the full-chart link open the full chart
		chart.performClick();
		Intent full = shadowOf(d).getNextStartedActivity();
		assertEquals(Chart.class.getName(), full.getComponent().getClassName());
		assertEquals("MSFT", full.getStringExtra("stk_symbol"));
		assertEquals("Microsoft Corporation", full.getStringExtra("stk_name"));
		d.findViewById(R.id.linkFullChart).performClick();
		assertEquals(Chart.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		d.findViewById(R.id.linkMoreDetails).performClick();
		Intent more = shadowOf(d).getNextStartedActivity();
		assertEquals(MoreDetails.class.getName(), more.getComponent().getClassName());
		// MoreDetails is launched from the intent Details built, so it gets the same extras a real
		// tap would pass.
		MoreDetails m = TestSupport.<MoreDetails>launch(more).get();
		TestSupport.idleUntil(() -> text(m, R.id.mdPrice).length() > 0, 30000);
		assertEquals("Microsoft Corporation", text(m, R.id.mdName));
		// The price shows here as 415.5 without padding, while Details shows 415.50; the change,
		// open and ranges must match Details exactly.
		assertEquals("415.5", text(m, R.id.mdPrice));
		assertEquals(text(d, R.id.stkChange), text(m, R.id.mdChange));
		assertEquals(Color.RED, ((TextView) m.findViewById(R.id.mdChange)).getCurrentTextColor());
		assertEquals(text(d, R.id.openVal), text(m, R.id.mdOpen));
		assertEquals(text(d, R.id.dayRangeVal), text(m, R.id.mdDayRange));
		assertEquals(text(d, R.id.yearRangeVal), text(m, R.id.mdYearRange));
		assertEquals("NASDAQ", text(m, R.id.mdExchange));
		// Each numeric field must hold only digits and dots, so a blank or a placeholder fails;
		// the field's own text is passed as the failure message.
		for (int id : new int[] { R.id.mdVolume, R.id.mdMarketCap, R.id.mdPE, R.id.mdEPS, R.id.mdBid, R.id.mdAsk }) {
			assertTrue(text(m, id), text(m, id).matches("[\\d.]+"));
		}
		// The dividend must read as an amount followed by a percentage in brackets.
		assertTrue(text(m, R.id.mdDividend), text(m, R.id.mdDividend).matches("[\\d.]+ \\([\\d.]+%\\)"));
	}
}
