/*
 * Plain checks of Util's string rules: removing a symbol from a quoted, comma-separated list, and
 * mapping exchange-prefixed G codes to Y codes, either one at a time or across such a list.
 */
package mdr.stock.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list and code rules the stock screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StockRulesTest {

	@Test
	public void removeTakesOutWholeEntriesOnly() {
		// Entries match as whole quoted names, so removing IBM leaves IBMX. The comma next to the
		// removed entry goes with it, and a partial name such as IB removes nothing.
		assertEquals("'GOOG','IBMX'", Util.removeStockFromStr("'GOOG','IBM','IBMX'", "IBM"));
		assertEquals("'IBM'", Util.removeStockFromStr("'GOOG','IBM'", "GOOG"));
		assertEquals("", Util.removeStockFromStr("'IBM'", "IBM"));
		assertEquals("'GOOG','IBM'", Util.removeStockFromStr("'GOOG','IBM'", "IB"));
	}

	@Test
	public void gCodesBecomeYCodes() {
		assertEquals("AAPL", Util.getYCodeforGcode("NASDAQ:AAPL"));
		assertEquals("VOD.L", Util.getYCodeforGcode("LON:VOD"));
		assertEquals("^DJI", Util.getYCodeforGcode("INDEXDJX:.DJI"));
		assertEquals("AAPL", Util.getYCodeforGcode("AAPL"));
		// An unknown exchange prefix maps to null, and the list conversion drops that entry, so
		// the three-entry list gives two Y codes.
		assertNull(Util.getYCodeforGcode("XYZ:ABC"));
		assertEquals("'AAPL','VOD.L'", Util.getYStringForGString("'NASDAQ:AAPL','XYZ:ABC','LON:VOD'"));
	}
}
