package mdr.stock.commons;

import java.util.ArrayList;

/**
 * The quotes of one fetch, or an error marker (isError true, no quotes).
 */
public class StockJSONResponse {
	private boolean isError;
	private ArrayList<StockQuote> quotes;

	/**
	 * Quotes stay null, even when isError is false.
	 */
	public StockJSONResponse(boolean isError) {
		this.isError = isError;
	}

	/**
	 * isError is false; an empty list is not turned into an error.
	 */
	public StockJSONResponse(ArrayList<StockQuote> quotes) {
		this.quotes = quotes;
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * Null for an error marker.
	 */
	public ArrayList<StockQuote> getQuotes() {
		return quotes;
	}
}
