package mdr.stock.commons;

import java.util.Locale;

/**
 * One quote as the stock screens show it: every value is display text, null when the source has
 * none (last trade date and time are blank instead). isGcode marks a quote fetched under its G
 * code, which GUtil.dow_map maps back to the code stored in the list.
 */
public class StockQuote implements Comparable<StockQuote> {
	public boolean isGcode = false;
	private String symbol;
	private String name;
	private String lastTradePriceOnly;
	private String change;
	private boolean negative;
	private String previousClose;
	private String open;
	private String daysRange;
	private String yearRange;
	/**
	 * Date and time start blank, and their setters turn null into blank, so these two getters
	 * never return null.
	 */
	private String lastTradeDate = "";
	private String lastTradeTime = "";
	private String stockExchange;
	private String hi;
	private String lo;
	private boolean fromNewY = false;

	public StockQuote(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Ordered by the text a list row shows (the name, or the symbol when there is none), ignoring
	 * case; equal texts by symbol.
	 */
	@Override
	public int compareTo(StockQuote other) {
		// Case is folded under Locale.US, so the order does not change with the device language. A
		// blank name falls back to the symbol.
		int c = displayKey(this).compareTo(displayKey(other));
		if (c == 0) {
			// String.valueOf orders a null symbol as "null" instead of throwing; equal keys and
			// equal symbols give 0.
			c = String.valueOf(symbol).compareTo(String.valueOf(other.symbol));
		}
		return c;
	}

	private static String displayKey(StockQuote q) {
		String s = Util.isNullOrEmpty(q.name) ? q.symbol : q.name;
		// A quote with neither a name nor a symbol gets an empty key and sorts first.
		return s == null ? "" : s.trim().toLowerCase(Locale.US);
	}

	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLastTradePriceOnly() {
		return lastTradePriceOnly;
	}
	public void setLastTradePriceOnly(String lastTradePriceOnly) {
		this.lastTradePriceOnly = lastTradePriceOnly;
	}
	/**
	 * Change with the percent change, e.g. "-1.82 (-0.44%)".
	 */
	public String getChange() {
		return change;
	}
	public void setChange(String change) {
		this.change = change;
	}
	/**
	 * False unless set, so a quote with no change counts as up.
	 */
	public boolean isNegative() {
		return negative;
	}
	public void setNegative(boolean negative) {
		this.negative = negative;
	}
	public String getPreviousClose() {
		return previousClose;
	}
	public void setPreviousClose(String previousClose) {
		this.previousClose = previousClose;
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public String getDaysRange() {
		return daysRange;
	}
	public void setDaysRange(String daysRange) {
		this.daysRange = daysRange;
	}
	public String getYearRange() {
		return yearRange;
	}
	public void setYearRange(String yearRange) {
		this.yearRange = yearRange;
	}
	public String getLastTradeDate() {
		return lastTradeDate;
	}
	public void setLastTradeDate(String lastTradeDate) {
		this.lastTradeDate = lastTradeDate == null ? "" : lastTradeDate;
	}
	public String getLastTradeTime() {
		return lastTradeTime;
	}
	public void setLastTradeTime(String lastTradeTime) {
		this.lastTradeTime = lastTradeTime == null ? "" : lastTradeTime;
	}
	public String getStockExchange() {
		return stockExchange;
	}
	public void setStockExchange(String stockExchange) {
		this.stockExchange = stockExchange;
	}
	public String getHi() {
		return hi;
	}
	public void setHi(String hi) {
		this.hi = hi;
	}
	public String getLo() {
		return lo;
	}
	public void setLo(String lo) {
		this.lo = lo;
	}
	/**
	 * True for a quote of the Y quote service standing in for a G code (Util.getYQuoteDataForGString):
	 * its symbol is the Y code, and its details come from the Y service.
	 */
	public boolean isFromNewY() {
		return fromNewY;
	}
	public void setFromNewY(boolean fromNewY) {
		this.fromNewY = fromNewY;
	}
}
