/*
 * Exercises the tablet host's converter tab. Selecting tab 1 puts the converter fragment in the
 * titles container, and that fragment converts one EUR to USD by itself at start. The test then
 * picks GBP through the currency search, which a touch on the from-spinner opens, converts 100
 * units, inverts from the menu and follows the chart button to the details screen. Rates are read
 * back from the displayed strings with number(), so most checks test the converter's own
 * arithmetic rather than fixed values.
 */
package mdr.currency.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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

/** The tablet converter converts at start and on Convert, picks through the search, inverts and shows the chart. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTabTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Strips a fixed prefix and suffix and parses what is left; for example, "1 EUR = 1.0852 USD"
	 * with prefix "1 EUR = " and suffix " USD" gives 1.0852. The assert message is the whole
	 * string, so a format mismatch shows what was displayed.
	 */
	private static double number(String s, String prefix, String suffix) {
		assertTrue(s, s.startsWith(prefix) && s.endsWith(suffix));
		return Double.parseDouble(s.substring(prefix.length(), s.length() - suffix.length()));
	}

	private static String code(View v, int spinnerId) {
		// Returns the symbol of the spinner's selected CurrencyUnit, for example "GBP".
		return ((CurrencyUnit) ((Spinner) v.findViewById(spinnerId)).getSelectedItem()).getSymbol();
	}

	@Test
	public void convertPickInverseAndChart() {
		CurrencyTabActivity host = Robolectric.buildActivity(CurrencyTabActivity.class).setup().get();
		// select idles the main looper after the tab switch, so the converter fragment is attached
		// before its view is read.
		CurrencyTabActivityTest.select(host.getActionBar(), 1);
		View cc = host.getFragmentManager().findFragmentById(R.id.titles).getView();

		// At start: one EUR in USD.
		TestSupport.idleUntil(() -> text(cc, R.id.cc_resultMain).length() > 0, 30000);
		double rate = number(text(cc, R.id.cc_resultFrmshrtTxt), "1 EUR = ", " USD");
		// The data file stores EUR per USD, so the USD per EUR shown is its reciprocal: 1 / 0.9215
		// ≈ 1.0852.
		assertEquals(0.9215, 1 / rate, 0.0001); // the data file's EUR per USD
		// The main result shows the same rate to four decimals.
		assertEquals(String.format("1 EUR = %.4f USD", rate), text(cc, R.id.cc_resultMain));

		// The from-picker opens the currency search; the picked currency is converted on Convert.
		cc.findViewById(R.id.cc_spinnerFrm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AutoComplete.class.getName(), search.intent.getComponent().getClassName());
		assertEquals("Search From Currency", search.intent.getStringExtra("search_hint"));
		// Delivers the search result as if GBP had been chosen, under the extras "code" and
		// "name".
		shadowOf(host).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("code", "GBP").putExtra("name", "British Pound (GBP)"));
		assertEquals("GBP", code(cc, R.id.cc_spinnerFrm));
		((EditText) cc.findViewById(R.id.cc_unit)).setText("100");
		cc.findViewById(R.id.cc_btn).performClick();
		// Waits for the "100 GBP = " prefix, because the earlier EUR result stays visible until
		// the new conversion arrives.
		TestSupport.idleUntil(() -> text(cc, R.id.cc_resultMain).startsWith("100 GBP = "), 30000);
		rate = number(text(cc, R.id.cc_resultFrmshrtTxt), "1 GBP = ", " USD");
		// The main result must equal 100 times the unit rate, within 0.01.
		assertEquals(100 * rate, number(text(cc, R.id.cc_resultMain), "100 GBP = ", " USD"), 0.01);
		// The to-side unit rate is the reciprocal, so the product of the two rates must be 1
		// within 0.001.
		assertEquals(1, rate * number(text(cc, R.id.cc_resultToshrtTxt), "1 USD = ", " GBP"), 0.001);

		// Inverse swaps the pickers and converts the other way.
		shadowOf(host).clickMenuItem(R.id.menu_inverse);
		// Inverse converts again without Convert being pressed, and it keeps the amount of 100.
		TestSupport.idleUntil(() -> text(cc, R.id.cc_resultMain).startsWith("100 USD = "), 30000);
		assertEquals("USD", code(cc, R.id.cc_spinnerFrm));
		assertEquals("GBP", code(cc, R.id.cc_spinnerTo));
		// The rate is GBP→USD, so 100 USD converts to 100 / rate GBP.
		assertEquals(100 / rate, number(text(cc, R.id.cc_resultMain), "100 USD = ", " GBP"), 0.01);

		// One pane: the chart button shows the pair's details.
		assertEquals(View.VISIBLE, cc.findViewById(R.id.cc_chartBtn).getVisibility());
		cc.findViewById(R.id.cc_chartBtn).performClick();
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(CurrencyDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The symbol is the from code, then the to code, then "=X", using the pickers as they
		// stand after the inverse.
		assertEquals("USDGBP=X", details.getStringExtra("stk_symbol"));
		// The default passed is true, so reading false proves the extra was set to false.
		assertFalse(details.getBooleanExtra("isSource_G", true));
	}
}
