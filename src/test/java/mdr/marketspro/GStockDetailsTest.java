/*
 * Drives GStockDetails end to end. open builds the screen from an intent carrying the G code,
 * symbol and name extras, text reads a TextView, and loading reports whether the latest alert
 * dialog is still showing. The single test takes one activity through the quote, a chart period
 * change, refresh and back. It then opens a second activity for an unknown code to reach the error
 * dialog.
 */
package mdr.marketspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mdr.TestSupport;
import mdr.stock.commons.R;

/** The G details of a symbol: price, change (red for chr), last trade, the chart of the tapped period, Refresh, Back, the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class GStockDetailsTest {

	private static GStockDetails open(String gcode, String symbol, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GStockDetails.class);
		intent.putExtra("stk_gcode", gcode);
		intent.putExtra("stk_symbol", symbol);
		intent.putExtra("stk_name", name);
		return Robolectric.buildActivity(GStockDetails.class, intent).setup().get();
	}

	private static String text(GStockDetails activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Treats a showing latest alert dialog as the progress dialog, so a wait can require the chart
	 * load to have finished and not just begun.
	 */
	private static boolean loading() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void showsTheQuoteAndTheChartOfTheTappedPeriod() {
		GStockDetails activity = open("MSFT", "MSFT", "Microsoft");
		// The value field is filled only when the quote arrives, so a non-empty value marks the
		// end of the first load.
		TestSupport.idleUntil(() -> text(activity, R.id.stkValue).length() > 0, 30000);
		assertEquals("Microsoft", text(activity, R.id.stkName));
		assertEquals("415.50", text(activity, R.id.stkValue));
		TextView change = (TextView) activity.findViewById(R.id.stkChange);
		assertEquals("-1.82 (-0.44%)", change.getText().toString());
		// A negative change of -1.82 must be painted red.
		assertEquals(Color.RED, change.getCurrentTextColor());
		assertTrue(text(activity, R.id.lastTrdTimeVal).endsWith("GMT"));
		ImageView chart = (ImageView) activity.findViewById(R.id.detChartImg);
		assertNotNull(chart.getBackground());

		// The 1-day chart drawable is kept so the wait can tell when the 5-year chart has replaced
		// it; afterwards the tapped link is yellow and the 1-day link transparent.
		Drawable oneDay = chart.getBackground();
		TextView fiveYears = (TextView) activity.findViewById(R.id.chartLink5y);
		fiveYears.performClick();
		TestSupport.idleUntil(() -> chart.getBackground() != oneDay && !loading(), 30000);
		assertNotNull(chart.getBackground());
		assertEquals(Color.YELLOW, ((ColorDrawable) fiveYears.getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.chartLink1d).getBackground()).getColor());

		((TextView) activity.findViewById(R.id.stkValue)).setText("");
		activity.findViewById(R.id.sd_refresh).performClick();
		TestSupport.idleUntil(() -> text(activity, R.id.stkValue).length() > 0, 30000);
		assertEquals("415.50", text(activity, R.id.stkValue));

		activity.findViewById(R.id.sd_back).performClick();
		assertTrue(activity.isFinishing());

		// ZZZQ is a code with no quote data and its name extra is null; the wait needs a showing
		// dialog titled Error, and the value must stay empty.
		GStockDetails none = open("ZZZQ", "ZZZQ", null);
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 30000);
		assertEquals("", text(none, R.id.stkValue));
	}
}
