/*
 * Opens the converter tab of the phone app, picks the target currency through the search activity,
 * converts an amount and a blank amount, and checks the chart link and that the chosen pair is
 * remembered. A second test leaves the tab while a conversion runs, and a third checks the amount
 * arithmetic helper on large inputs. Activities started for a result are never run by Robolectric,
 * so the search activity is built from the captured intent and its result is passed back by hand.
 */
package mdr.currency.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mdr.TestSupport;
import mdr.currency.CurrencyDetails;
import mdr.currency.R;
import mdr.currencycommons.AutoComplete;
import mdr.currencycommons.CurrencyUnit;
import mdr.currencycommons.MyAutoCompleteView;
import mdr.currencycommons.Util;

/**
 * The converter tab picks the pair through the currency search, converts and remembers the pair;
 * then the amount arithmetic it shows (big amounts keep every digit).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

	/**
	 * Clicking the converter tab swaps the fragment after the click returns, so the wait ends only
	 * when the from-spinner exists.
	 */
	private static CurrencyActivity openConverter() {
		CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		activity.findViewById(R.id.head_ccMain).performClick();
		TestSupport.idleUntil(() -> activity.findViewById(R.id.cc_spinnerFrm) != null, 5000);
		return activity;
	}

	/**
	 * Returns the currency code of the spinner's selected unit.
	 */
	private static String code(Activity a, int spinnerId) {
		return ((CurrencyUnit) ((Spinner) a.findViewById(spinnerId)).getSelectedItem()).getSymbol();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the text has the given prefix and suffix, then parses the number between them;
	 * for example "1 EUR = 164.3516 JPY" with "1 EUR = " and " JPY" gives 164.3516.
	 */
	private static double number(String s, String prefix, String suffix) {
		assertTrue(s, s.startsWith(prefix) && s.endsWith(suffix));
		return Double.parseDouble(s.substring(prefix.length(), s.length() - suffix.length()));
	}

	@Test
	public void pickConvertChartAndRemember() throws Exception {
		CurrencyActivity activity = openConverter();
		assertEquals("EUR", code(activity, R.id.cc_spinnerFrm));
		assertEquals("USD", code(activity, R.id.cc_spinnerTo));

		// the to-picker opens the currency search; typing filters it and a tap on a row picks it
		activity.findViewById(R.id.cc_spinnerTo).performClick();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AutoComplete.class.getName(), search.intent.getComponent().getClassName());
		// The search activity is built from the captured intent, so it receives the extras the
		// converter sent.
		AutoComplete ac = Robolectric.buildActivity(AutoComplete.class, search.intent).setup().get();
		MyAutoCompleteView field = (MyAutoCompleteView) ac.findViewById(R.id.autoc_c);
		// A down and up touch pair is sent before typing the text.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		field.setText("Japan");
		// The popup is a private field, read by reflection so the test can check that it shows and
		// can click its rows.
		ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
		// Filtering runs asynchronously, so the wait lasts until "Japan" has narrowed the list to
		// the one row.
		TestSupport.idleUntil(() -> field.getAdapter().getCount() == 1, 5000);
		assertTrue(popup.isShowing());
		ListView rows = popup.getListView();
		View row = field.getAdapter().getView(0, null, rows);
		assertEquals("Japanese Yen (JPY)", ((TextView) row.findViewById(R.id.name)).getText().toString());
		rows.performItemClick(row, 0, 0);
		assertTrue(ac.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ac).getResultCode());
		// The search's own result intent is passed back, so the converter parses exactly what the
		// search returned.
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(ac).getResultIntent());
		assertEquals("JPY", code(activity, R.id.cc_spinnerTo));

		((EditText) activity.findViewById(R.id.cc_unit)).setText("250");
		activity.findViewById(R.id.cc_btn).performClick();
		TestSupport.idleUntil(() -> text(activity, R.id.cc_resultMain).length() > 0, 30000);
		// The result view shows both directions, each of which is parsed as a number.
		double rate = number(text(activity, R.id.cc_resultFrmshrtTxt), "1 EUR = ", " JPY");
		double back = number(text(activity, R.id.cc_resultToshrtTxt), "1 JPY = ", " EUR");
		// 151.45 / 0.9215 ≈ 164.35 JPY per EUR, which is the cross rate through USD.
		assertEquals(151.45 / 0.9215, rate, 0.01); // the data file's JPY and EUR per USD
		assertEquals(1, rate * back, 0.001);
		// The amount line is checked against 250 × rate, so the shown total comes from the same
		// rate.
		assertEquals(250 * rate, number(text(activity, R.id.cc_resultMain), "250 EUR = ", " JPY"), 0.01);

		// a blank amount converts one unit
		((EditText) activity.findViewById(R.id.cc_unit)).setText("");
		activity.findViewById(R.id.cc_btn).performClick();
		TestSupport.idleUntil(() -> text(activity, R.id.cc_resultMain).startsWith("1 EUR = "), 30000);
		// With no amount, the line shows one unit with the rate formatted to four decimals.
		assertEquals(String.format("1 EUR = %.4f JPY", rate), text(activity, R.id.cc_resultMain));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_chartBtn).getVisibility());
		activity.findViewById(R.id.cc_chartBtn).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurrencyDetails.class.getName(), details.getComponent().getClassName());
		// The chart gets the pair as from code, to code and "=X", here "EURJPY=X".
		assertEquals("EURJPY=X", details.getStringExtra("currPair"));

		// the pair comes back preselected next time
		CurrencyActivity again = openConverter();
		assertEquals("EUR", code(again, R.id.cc_spinnerFrm));
		assertEquals("JPY", code(again, R.id.cc_spinnerTo));
	}

	@Test
	public void leavingTheTabWhileConvertingKeepsTheAppRunning() {
		CurrencyActivity activity = openConverter();
		activity.findViewById(R.id.cc_btn).performClick();
		// The dialog shown by the conversion is captured before the tab changes.
		Dialog progress = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.head_fav).performClick();
		// Passes once the progress dialog has closed and the favourites fragment is still in
		// place, with the activity still running.
		TestSupport.idleUntil(() -> !progress.isShowing(), 30000);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_f) instanceof CurrencyFragment);
	}

	@Test
	public void largeAmountsKeepTheirDigits() {
		// 100000 × 164.35 = 16435000.00, with two decimals.
		assertEquals("16435000.00", Util.getCCResult("100000", "164.35"));
		// The grouped input "99,999" counts as 99999: 99999 × 17053.72 = 1705372000 − 17053.72 =
		// 1705354946.28, with every digit kept.
		assertEquals("1705354946.28", Util.getCCResult("99,999", "17053.72"));
	}
}
