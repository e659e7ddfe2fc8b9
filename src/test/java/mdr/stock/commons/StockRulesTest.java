package mdr.stock.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mdr.stock.commons.suggest.SuggestElement;
import mdr.stock.commons.suggest.SuggestionUtil;

/** The list, code and search rules the stock screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StockRulesTest {

	@Test
	public void removeTakesOutWholeEntriesOnly() {
		assertEquals("'GOOG','IBMX'", Util.removeStockFromStr("'GOOG','IBM','IBMX'", "IBM"));
		assertEquals("'IBM'", Util.removeStockFromStr("'GOOG','IBM'", "GOOG"));
		assertEquals("", Util.removeStockFromStr("'IBM'", "IBM"));
		assertEquals("'GOOG','IBM'", Util.removeStockFromStr("'GOOG','IBM'", "IB"));
	}

	@Test
	public void quotesSortByTheShownTextIgnoringCase() {
		StockQuote b = new StockQuote("B");
		b.setName("bank");
		StockQuote apple = new StockQuote("AAPL");
		apple.setName("Apple Inc.");
		StockQuote noName = new StockQuote("AMZN");
		List<StockQuote> list = new ArrayList<StockQuote>(Arrays.asList(b, apple, noName));
		Collections.sort(list);
		assertEquals(Arrays.asList(noName, apple, b), list);
	}

	@Test
	public void gCodesBecomeYCodes() {
		assertEquals("AAPL", Util.getYCodeforGcode("NASDAQ:AAPL"));
		assertEquals("VOD.L", Util.getYCodeforGcode("LON:VOD"));
		assertEquals("^DJI", Util.getYCodeforGcode("INDEXDJX:.DJI"));
		assertEquals("AAPL", Util.getYCodeforGcode("AAPL"));
		assertNull(Util.getYCodeforGcode("XYZ:ABC"));
		assertEquals("'AAPL','VOD.L'", Util.getYStringForGString("'NASDAQ:AAPL','XYZ:ABC','LON:VOD'"));
	}

	@Test
	public void typedSearchKeepsItsTypeOnly() {
		List<SuggestElement> funds = SuggestionUtil.getSuggestions("c", "M");
		assertEquals(1, funds.size());
		assertEquals("CPODX", funds.get(0).getSymbol());
		assertEquals("M", funds.get(0).getType());
	}
}
