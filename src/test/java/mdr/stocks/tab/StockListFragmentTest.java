/*
 * Drives the tablet stock list end to end under Robolectric: a StockListTab host is built, its
 * list fragment is found by container id, and each check first waits for the list adapter to reach
 * a row count before reading the row names. Menu items start other screens, and roundTrip launches
 * each one, lets a lambda click through it, then feeds its result back to the host so the list
 * reloads. The first test chains fresh defaults, two display settings, a remove, an add, a
 * rearrange and a restart, so each step starts from the state the earlier ones left. The second
 * test swaps the data-source string through a Resources shadow.
 */
package mdr.stocks.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.util.reflector.Reflector.reflector;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowToast;

import mdr.TestSupport;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.Settings;
import mdr.stock.commons.StockQuote;
import mdr.stocks.AddStock;
import mdr.stocks.commons.tab.R;

/** The tablet list loads, shows by the setting, adds, removes, rearranges and keeps its lists. */
@RunWith(RobolectricTestRunner.class)
public class StockListFragmentTest {

	/** The row texts once the list shows count rows (its view is made anew on each attach). */
	private static List<String> rows(StockListFragment list, int count) {
		// Blocks, with a limit of 30000 as TestSupport.idleUntil takes it, until the adapter holds
		// count rows. The rows only appear once the quotes have loaded, so reading any earlier
		// would see an empty or stale list.
		TestSupport.idleUntil(() -> list.getStkListView().getAdapter().getCount() == count, 30000);
		ListView lv = list.getStkListView();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each row is built afresh through getView with no convert view, and only its
			// stkRowName text is read, so the result follows whatever the adapter renders for the
			// current display setting.
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(mdr.stock.commons.R.id.stkRowName)).getText().toString());
		}
		return texts;
	}

	private static StockListFragment listOf(StockListTab host) {
		// The fragment is looked up on each call rather than kept in a field, so a new host, as
		// after the restart, yields its own fragment.
		return (StockListFragment) host.getFragmentManager().findFragmentById(R.id.titles);
	}

	/** Opens the screen the menu item starts, lets act work on it, and hands its result back. */
	private static <T extends Activity> void roundTrip(StockListTab host, int itemId, java.util.function.Consumer<T> act) throws Exception {
		// The menu click only records the intent Robolectric would start; the screen itself is
		// launched by hand on the next lines.
		shadowOf(host).clickMenuItem(itemId);
		Intent started = shadowOf(host).getNextStartedActivity();
		T screen = TestSupport.<T>launch(started).get();
		act.accept(screen);
		// Idles the main looper so that anything the clicks posted runs before the result code and
		// intent are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Delivers the screen's result to the host as if the screen had finished; the list checks
		// that follow depend on the host reloading from this result.
		shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void listShowsBySettingAddsRemovesRearrangesAndKeepsItsLists() throws Exception {
		// setup() runs the activity through create, start, post-create, resume and visible, so the
		// fragment has its view before rows() reads it.
		ActivityController<StockListTab> c = Robolectric.buildActivity(StockListTab.class).setup();
		StockListTab host = c.get();
		StockListFragment list = listOf(host);

		// A fresh install: the default stocks by name, sorted.
		assertEquals(Arrays.asList("Alphabet Inc.", "Amazon.com, Inc.", "Apple Inc.",
				"International Business Machines Corporation", "Microsoft Corporation"), rows(list, 5));

		// Settings: by code, then by code and name.
		this.<Settings>roundTrip(host, R.id.menu_settings, s -> {
			// Picks display by code, then Done, whose click sets the result that roundTrip passes
			// back.
			s.findViewById(mdr.stock.commons.R.id.settingsCode).performClick();
			s.findViewById(mdr.stock.commons.R.id.settingsDone).performClick();
		});
		// The old list already has five rows, so this waits for the first row to change to AAPL,
		// which only happens after the reload.
		TestSupport.idleUntil(() -> rows(list, 5).get(0).equals("AAPL"), 30000);
		assertEquals(Arrays.asList("AAPL", "AMZN", "GOOG", "IBM", "MSFT"), rows(list, 5));
		this.<Settings>roundTrip(host, R.id.menu_settings, s -> {
			s.findViewById(mdr.stock.commons.R.id.settingsCodeName).performClick();
			s.findViewById(mdr.stock.commons.R.id.settingsDone).performClick();
		});
		// Same wait as above, here for the code-name form that the later assertions rely on.
		TestSupport.idleUntil(() -> rows(list, 5).get(0).equals("AAPL-Apple Inc."), 30000);

		// Remove IBM, then add it back through AddStock.
		shadowOf(host).clickMenuItem(R.id.menu_remove);
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		// Index 3 picks IBM, as the stored code list asserted below shows by its absence.
		shadowOf(remove).clickOnItem(3);
		remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.toast_stk_removed), ShadowToast.getTextOfLatestToast());
		// getCurrString is the quoted, comma-separated code list the fragment keeps, in stored
		// order rather than the sorted display order.
		assertEquals("'AAPL','MSFT','GOOG','AMZN'", list.getCurrString());
		// Waits for the reload down to four rows, so the add starts from the shrunk list.
		rows(list, 4);
		this.<AddStock>roundTrip(host, R.id.menu_search, a -> {
			((EditText) a.findViewById(mdr.stock.commons.R.id.searchTxt)).setText("IBM");
			a.findViewById(mdr.stock.commons.R.id.searchBtn).performClick();
			ListView found = (ListView) a.findViewById(mdr.stock.commons.R.id.addstk_list);
			// The search results fill only after the lookup returns, so the add button of row 0 is
			// pressed only once at least one row exists.
			TestSupport.idleUntil(() -> found.getAdapter().getCount() > 0, 30000);
			found.getAdapter().getView(0, null, found).findViewById(mdr.stock.commons.R.id.addBtn).performClick();
		});
		assertEquals("IBM : " + host.getString(R.string.toast_stk_added), ShadowToast.getTextOfLatestToast());
		// IBM is back at index 3 of the sorted code-name display, between GOOG and MSFT.
		assertEquals("IBM-International Business Machines Corporation", rows(list, 5).get(3));

		// ReArrange: unsorted, IBM moved to the top.
		this.<ReArrange>roundTrip(host, R.id.menu_rearrange, r -> {
			((CheckBox) r.findViewById(mdr.stock.commons.R.id.rearrangeAlphaSort)).setChecked(false);
			ListView order = (ListView) r.findViewById(mdr.stock.commons.R.id.rearrangeList);
			// Alpha sort has just been unticked so the arranged order shows. Row 4 is IBM, which
			// the add appended last, and four Up clicks move it from position 4 to 0.
			order.setItemChecked(4, true);
			for (int i = 0; i < 4; i++) {
				r.findViewById(mdr.stock.commons.R.id.rearrangeUp).performClick();
			}
			r.findViewById(mdr.stock.commons.R.id.rearrangeDone).performClick();
		});
		// The stored order now starts with IBM; the rest keep the order they had before.
		assertEquals("'IBM','AAPL','MSFT','GOOG','AMZN'", list.getCurrString());
		// The display reloads after the result, so this waits for IBM to reach the first row
		// before reading all five.
		TestSupport.idleUntil(() -> rows(list, 5).get(0).startsWith("IBM"), 30000);
		assertEquals(Arrays.asList("IBM-International Business Machines Corporation", "AAPL-Apple Inc.",
				"MSFT-Microsoft Corporation", "GOOG-Alphabet Inc.", "AMZN-Amazon.com, Inc."), rows(list, 5));

		// A restart keeps the list, its order and the setting.
		c.pause().stop().destroy();
		// Builds a new host after destroying the old one; the list, its order and the code-name
		// setting must all be read back, because nothing else carries them over.
		StockListTab again = Robolectric.buildActivity(StockListTab.class).setup().get();
		assertEquals(Arrays.asList("IBM-International Business Machines Corporation", "AAPL-Apple Inc.",
				"MSFT-Microsoft Corporation", "GOOG-Alphabet Inc.", "AMZN-Amazon.com, Inc."), rows(listOf(again), 5));
	}

	/** A build whose data source (stk_data_source) is G. */
	@Implements(Resources.class)
	public static class GDataSource extends ShadowResources {
		@RealObject
		Resources res;

		@Implementation
		protected CharSequence getText(int id) {
			// Only stk_data_source is answered with G. Every other id goes to the real getText
			// through the @Direct reflector, which reaches past this shadow instead of recursing
			// into it.
			return id == R.string.stk_data_source ? "G" : reflector(Texts.class, res).getText(id);
		}
	}

	@ForType(Resources.class)
	interface Texts {
		@Direct
		CharSequence getText(int id);
	}

	@Test
	@Config(shadows = GDataSource.class)
	public void withDataSourceGTheListComesFromTheGPriceService() {
		// The host reads the shadowed data source during setup, so the shadow has to be in place
		// through @Config before the build.
		StockListTab host = Robolectric.buildActivity(StockListTab.class).setup().get();
		StockListFragment list = listOf(host);
		// the G price service sends no names: the rows show the codes, sorted
		assertEquals(Arrays.asList("AAPL", "AMZN", "GOOG", "IBM", "MSFT"), rows(list, 5));
		StockQuote first = (StockQuote) list.getStkListView().getAdapter().getItem(0);
		// isFromNewY being false, together with the last price as the G service sent it, shows
		// that the first sorted row (AAPL) came through the G path.
		assertFalse(first.isFromNewY());
		assertEquals("189.84", first.getLastTradePriceOnly());
	}
}
