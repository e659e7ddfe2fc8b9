package mdr.marketspro;

/**
 * One quote from the G info service (fields id, t, e, l, c, cp, ccol, lt), or an error marker.
 * ccol is "chr" when the change is negative.
 */
public class Stock {
	/**
	 * Set only by the error constructor. Gson fills the other fields by name, so they must keep
	 * the reply's key names.
	 */
	public boolean isError;
	private String id;
	private String t;
	private String e;
	private String l;
	public String c;
	public String cp;
	public String ccol;
	public String lt;

	public Stock() {
	}

	public Stock(boolean isError) {
		this.isError = isError;
	}

	/**
	 * The ticker, e.g. "AAPL" or "EURUSD".
	 */
	public String getStk() {
		return t;
	}

	public String getStkId() {
		return id;
	}

	/**
	 * The last price as the service writes it.
	 */
	public String getPrice() {
		return l;
	}
}
