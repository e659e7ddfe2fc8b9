/*
 * Drives the phone currency flow under Robolectric: the start screen's favourites list loads, its
 * first row is tapped, and the Intent this starts is launched as CurrencyDetails. The test then
 * checks that screen's texts, colours, flags, chart and ad slot before it switches the chart
 * range, inverts, refreshes and exits. A second test builds the same kind of Intent directly for
 * the inverse pair and follows the chart tap into Chart. Quote and chart arrive asynchronously, so
 * every action that reloads is followed by waitLoaded before anything is read.
 */
package mdr.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mdr.TestSupport;
import mdr.currency.v2.CurrencyActivity;
import mdr.currencycommons.CurrencyQuote;
import mdr.stock.commons.Chart;

/** Pair details opened from a favourites row, and the full chart opened from its chart. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyDetailsTest {

	/**
	 * Reads the current text of the view with this id; the cast throws if that view is not a
	 * TextView.
	 */
	private static String text(CurrencyDetails d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resolved current text colour, so it compares directly against the Color
	 * constants.
	 */
	private static int colour(CurrencyDetails d, int id) {
		return ((TextView) d.findViewById(id)).getCurrentTextColor();
	}

	/** Each load shows the loading dialog and closes it once quote and chart are in. */
	private static void waitLoaded(LinearLayout chart) {
		// Polls for up to 30000 ms until the most recently created dialog is closed; this assumes
		// the loading dialog is that latest dialog and has already been shown.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
		// Exactly one child means the host holds only the new chart image, with no view left over
		// from an earlier load.
		assertEquals(1, chart.getChildCount());
	}

	@Test
	public void rowTapShowsPairDetails() throws Exception {
		// the remote config defaults the start screen sets (is_ad on)
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(mdr.utilhelper.R.xml.remote_config_defaults);
		CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_f);
		// Rows arrive asynchronously, so the test waits for at least one quote before reading item
		// 0.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
		CurrencyQuote first = (CurrencyQuote) list.getAdapter().getItem(0);
		// A freshly built row view with position 0 and id 0 is enough to fire the list's item
		// click listener.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Fetches the Intent that the row click started, allowing up to 5000 ms.
		Intent open = TestSupport.nextStarted(activity, 5000);
		assertEquals(CurrencyDetails.class.getName(), open.getComponent().getClassName());
		// The first favourite is EUR/USD, passed under "currPair" in its "=X" symbol form.
		assertEquals("EURUSD=X", open.getStringExtra("currPair"));

		// Launching the captured Intent starts the details screen with exactly the extras the list
		// built.
		CurrencyDetails d = TestSupport.<CurrencyDetails>launch(open).get();
		LinearLayout chart = (LinearLayout) d.findViewById(R.id.detChartImg);
		waitLoaded(chart);
		// The symbol "EURUSD=X" is shown as its two three-letter codes joined by a slash.
		assertEquals("EUR/USD", text(d, R.id.detSymbls));
		assertEquals(first.getLastTradePriceOnly(), text(d, R.id.detQuote));
		assertEquals(first.getAsk(), text(d, R.id.detAsk));
		assertEquals(first.getBid(), text(d, R.id.detBid));
		// The expected colour follows the quote's own direction: red when it is falling, green
		// otherwise. Ask and bid share that colour.
		int change = first.isNegative() ? Color.RED : Color.GREEN;
		assertEquals(change, colour(d, R.id.detAsk));
		assertEquals(change, colour(d, R.id.detBid));
		assertNotNull(((ImageView) d.findViewById(R.id.detFrmImg)).getDrawable());
		assertNotNull(((ImageView) d.findViewById(R.id.detToImg)).getDrawable());
		// the chart host's image, and the (never filling) banner in the ad slot
		assertTrue(chart.getChildAt(0) instanceof ImageView);
		// The chart image is checked through its background, which must be set once loading ends.
		assertNotNull(chart.getChildAt(0).getBackground());
		// Remote config defaults turn ads on, so the ad slot's first child is an AdView.
		assertTrue(((LinearLayout) d.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

		// The current chart view is kept so the test can show that the 5d load replaces it rather
		// than reusing it.
		View old = chart.getChildAt(0);
		d.findViewById(R.id.chartLink5d).performClick();
		waitLoaded(chart);
		assertTrue(chart.getChildAt(0) != old);
		// The selected range link turns gray, and the other links, such as 1d, show white.
		assertEquals(Color.GRAY, colour(d, R.id.chartLink5d));
		assertEquals(Color.WHITE, colour(d, R.id.chartLink1d));

		// the inverse pair moves the other way
		d.findViewById(R.id.detInverseBtn).performClick();
		waitLoaded(chart);
		assertEquals("USD/EUR", text(d, R.id.detSymbls));
		// Inverting flips the direction: for example, a falling EUR/USD shown in red becomes a
		// rising USD/EUR shown in green.
		assertEquals(change == Color.RED ? Color.GREEN : Color.RED, colour(d, R.id.detAsk));
		// Refresh reloads the pair currently shown, so the inverted title must survive it.
		d.findViewById(R.id.detRefreshBtn).performClick();
		waitLoaded(chart);
		assertEquals("USD/EUR", text(d, R.id.detSymbls));

		d.findViewById(R.id.detExitBtn).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void chartTapShowsFullChart() throws Exception {
		// the Intent a favourites row tap builds (see above)
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CurrencyDetails.class).putExtra("currPair", "USDEUR=X");
		CurrencyDetails d = TestSupport.<CurrencyDetails>launch(open).get();
		LinearLayout chart = (LinearLayout) d.findViewById(R.id.detChartImg);
		waitLoaded(chart);
		chart.performClick();
		// getNextStartedActivity does not wait, so the chart click must start Chart synchronously.
		Intent full = shadowOf(d).getNextStartedActivity();
		assertEquals(Chart.class.getName(), full.getComponent().getClassName());
		assertEquals("USDEUR=X", full.getStringExtra("stk_symbol"));
		// Chart gets the raw symbol under stk_symbol and the display name under stk_name.
		assertEquals("USD/EUR", full.getStringExtra("stk_name"));
		Chart c = TestSupport.<Chart>launch(full).get();
		LinearLayout chartView = (LinearLayout) c.findViewById(mdr.stock.commons.R.id.chartView);
		// Chart draws into chartView asynchronously, so the test waits for its first child.
		TestSupport.idleUntil(() -> chartView.getChildCount() > 0, 30000);
		assertEquals("USD/EUR", c.getTitle().toString());
		assertEquals(View.GONE, c.findViewById(mdr.stock.commons.R.id.chartMsg).getVisibility());
	}
}
