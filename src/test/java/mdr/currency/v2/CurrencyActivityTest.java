/*
 * Loads the favourites list of the phone app's main activity and checks the default pairs, their
 * flags, rate format and change colour, then a refresh that clears and reloads the rows. Two
 * further tests call the quote-fetching helpers directly and check which pairs come back and in
 * what order.
 */
package mdr.currency.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mdr.TestSupport;
import mdr.currency.R;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.Util;

/** The favourites tab lists the saved pairs (the default list first) with rate and change. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyActivityTest {

	/**
	 * The first load runs in the background, so this waits until at least one row is in the
	 * adapter.
	 */
	private static ListView loadedList(CurrencyActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_f);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesListTheDefaultPairs() {
		CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		ListView list = loadedList(activity);
		assertEquals(7, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("EUR", text(first, R.id.frmSymbl));
		assertEquals("USD", text(first, R.id.toSymbl));
		// The rate shows exactly four decimals.
		assertTrue(text(first, R.id.ltp).matches("\\d+\\.\\d{4}"));
		// Each row's flags come from drawables named after the lower-case currency codes.
		assertEquals(R.drawable.eur, shadowOf(((ImageView) first.findViewById(R.id.fromImg)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.usd, shadowOf(((ImageView) first.findViewById(R.id.toImg)).getDrawable()).getCreatedFromResId());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CurrencyQuote q = (CurrencyQuote) list.getAdapter().getItem(i);
			TextView change = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.askbid);
			// The change column shows ask followed by bid in brackets, and its colour follows the
			// quote's negative flag: red or green.
			assertEquals(q.getAsk() + " (" + q.getBid() + ")", change.getText().toString());
			assertEquals(q.isNegative() ? Color.RED : Color.GREEN, change.getCurrentTextColor());
		}

		activity.findViewById(R.id.refreshBtn).performClick();
		// The refresh empties the adapter at once, before the new load finishes.
		assertEquals(0, list.getAdapter().getCount());
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7, 30000);
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void pairsNeitherSourceKnowsAreDropped() {
		// The input is a quoted, comma-separated list; the unknown ZZZ pair is dropped and the
		// remaining two keep their input order.
		CurrencyJSONResponse resp = Util.getCurrencyDataFromWeb("'EURUSD=X','ZZZUSD=X','GBPJPY=X'", "Y");
		assertEquals(2, resp.getQuotes().size());
		assertEquals("EURUSD=X", resp.getQuotes().get(0).getSymbol());
		assertEquals("GBPJPY=X", resp.getQuotes().get(1).getSymbol());
	}

	@Test
	public void gNewRepliesGiveQuotesUnderTheirPairSymbols() {
		// A trailing comma adds no quote, and each result keeps the pair symbol in its "=X" form.
		CurrencyJSONResponse resp = Util.getCurrencyDataFromNewG("EURUSD=X,GBPJPY=X,");
		assertEquals(2, resp.getQuotes().size());
		CurrencyQuote gbpJpy = resp.getQuotes().get(1);
		assertEquals("GBPJPY=X", gbpJpy.getSymbol());
		assertTrue(gbpJpy.getLastTradePriceOnly().matches("\\d+\\.\\d+"));
	}
}
