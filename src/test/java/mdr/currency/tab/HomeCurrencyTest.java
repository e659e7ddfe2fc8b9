/*
 * Opens the tabbed host on its home currency tab and checks each row's pair label and both rates
 * against the home currency. It then picks a new home currency through the search activity, checks
 * that it is selected and stored, and switches to the inverse view. All waits go through the rows
 * helper, because the list fills in the background.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import mdr.TestSupport;
import mdr.currencycommons.AutoComplete;
import mdr.currencycommons.CurrencyUnit;
import mdr.stocks.commons.tab.R;

/** The home currency's rates against every listed currency, a new home currency, and the other direction. */
@RunWith(RobolectricTestRunner.class)
public class HomeCurrencyTest {

	/**
	 * Reads the text of one child view of a list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until every row shows code / home (or home / code when inverse) and checks both rates. */
	private static void rows(ListView lv, String[] codes, String home, boolean inverse) {
		// The wait ends only when the row count matches and the first row's label has the expected
		// direction, so rows from the previous home currency or direction cannot pass.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() == codes.length && text(lv.getAdapter()
				.getView(0, null, lv), R.id.hc_row_currname).equals(inverse ? home + " / " + codes[0] : codes[0] + " / " + home), 30000);
		for (int i = 0; i < codes.length; i++) {
			// from and to give the label's order: normally code / home, and home / code when
			// inverse.
			String from = inverse ? home : codes[i], to = inverse ? codes[i] : home;
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(from + " / " + to, text(row, R.id.hc_row_currname));
			String price = text(row, R.id.hc_row_price);
			String back = text(row, R.id.hc_row_rate_right);
			assertTrue(back, back.startsWith("1 " + to + " = ") && back.endsWith(" " + from));
			// The second rate is cut from text such as "1 EUR = 1.1765 GBP": the prefix "1 EUR = "
			// is 8 characters, and the last 4 characters are " GBP", a space plus the three-letter
			// code. The tolerance below allows for rounding: with a rate near 2 it is 0.001 + 2 ×
			// 0.00005 = 0.0011.
			double rate = Double.parseDouble(price), inv = Double.parseDouble(back.substring(("1 " + to + " = ").length(), back.length() - 4));
			// both rates show four decimals
			assertEquals(1, rate * inv, 0.001 + Math.max(rate, inv) * 0.00005);
		}
	}

	@Test
	public void homeRatesNewHomeAndInverse() {
		CurrencyTabActivity host = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		// Selects the action bar tab at index 2, whose fragment holds the list and the spinner
		// read below.
		CurrencyTabActivityTest.select(host.getActionBar(), 2);
		View v = host.getFragmentManager().findFragmentById(R.id.titles).getView();
		ListView lv = (ListView) v.findViewById(R.id.hc_list);
		Spinner spinner = (Spinner) v.findViewById(R.id.hc_spinner);
		// The resource array gives the expected rows in order and their count.
		String[] codes = host.getResources().getStringArray(R.array.hc_codes_array);

		// Default home currency EUR, both directions in each row.
		assertEquals("EUR", ((CurrencyUnit) spinner.getSelectedItem()).getSymbol());
		rows(lv, codes, "EUR", false);

		// A new home currency through the search is stored and loaded.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AutoComplete.class.getName(), search.intent.getComponent().getClassName());
		// The host only receives the result the search would return: a code extra and a
		// display-name extra.
		shadowOf(host).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("code", "GBP").putExtra("name", "British Pound (GBP)"));
		assertEquals("GBP", ((CurrencyUnit) spinner.getSelectedItem()).getSymbol());
		// The choice is kept in the activity's private preferences under pref_HomeCurrency.
		assertEquals("GBP", host.getPreferences(Activity.MODE_PRIVATE).getString("pref_HomeCurrency", null));
		rows(lv, codes, "GBP", false);

		// Inverse: the home currency first.
		shadowOf(host).clickMenuItem(R.id.menu_inverse);
		// The menu item reloads every row with the home currency first.
		rows(lv, codes, "GBP", true);
	}
}
