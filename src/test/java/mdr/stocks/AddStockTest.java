/*
 * Exercises AddStock in stock mode (type 0). The search button validates the text, queries
 * suggestions and fills the list, and the add button on a row finishes the activity with the pick
 * as its result. The checks run in order on one activity, because each error message replaces the
 * previous one in the same error field.
 */
package mdr.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mdr.TestSupport;
import mdr.stock.commons.R;

/** The symbol search of the stock list, and what its add button returns. */
@RunWith(RobolectricTestRunner.class)
public class AddStockTest {

	@Test
	public void searchListsSuggestionsAndAddReturnsThePick() {
		AddStock a = Robolectric.buildActivity(AddStock.class, new Intent().putExtra("type", 0)).setup().get();
		EditText txt = (EditText) a.findViewById(R.id.searchTxt);
		TextView err = (TextView) a.findViewById(R.id.errTxt);
		ListView list = (ListView) a.findViewById(R.id.addstk_list);
		View search = a.findViewById(R.id.searchBtn);

		// An empty field is rejected at once with the blank error, and a one-letter query with the
		// minimum-length error; both happen before any search runs.
		search.performClick();
		assertEquals(a.getString(R.string.as_err_blank), err.getText().toString());
		txt.setText("a");
		search.performClick();
		assertEquals(a.getString(R.string.as_err_minstklen), err.getText().toString());
		txt.setText("zzzz");
		search.performClick();
		// The minimum-length message from the previous click is still showing, so the wait holds
		// out for any other non-empty error; zzzz matches nothing.
		TestSupport.idleUntil(() -> err.getText().length() > 0 && !a.getString(R.string.as_err_minstklen).equals(err.getText().toString()), 30000);
		assertEquals(a.getString(R.string.as_err_stk_noresult), err.getText().toString());

		// two words: the space travels encoded as %20
		txt.setText("dow jones");
		search.performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
		// A search that returns results leaves the error field empty.
		assertEquals(0, err.getText().length());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dow Jones Industrial Average (^DJI)", ((TextView) row.findViewById(R.id.stkname)).getText().toString());
		assertEquals("Index - DJI", ((TextView) row.findViewById(R.id.stkdet)).getText().toString());

		// an index picked in the stocks search asks the list to switch to the markets tab
		row.findViewById(R.id.addBtn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent res = shadowOf(a).getResultIntent();
		assertEquals("^DJI", res.getStringExtra("addStk"));
		assertEquals("Dow Jones Industrial Average", res.getStringExtra("addName"));
		// change_mode 1 is the markets tab index the stock list switches to, and no cid extra is
		// set for this pick.
		assertEquals(1, res.getIntExtra("change_mode", -1));
		assertFalse(res.hasExtra("cid"));
	}
}
