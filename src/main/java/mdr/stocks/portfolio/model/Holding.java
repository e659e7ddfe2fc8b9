package mdr.stocks.portfolio.model;

/**
 * One fund holding of the portfolio, kept as JSON through MFService. The totals are units times
 * the buy price and units times the current price; change is the quote's change text, e.g.
 * "0.48(1.45%)".
 */
public class Holding {
	/**
	 * Set from the time of adding in ms. Removal matches holdings by this value.
	 */
	private long id;
	private String mf_code;
	private String name;
	private double units;
	private double buy_price;
	private double curr_price;
	private String change;
	private double buy_total;
	private double curr_total;
	private String cid;

	public Holding() {
	}

	/**
	 * The totals are stored as given, not worked out here. Callers pass units * buy_price as
	 * buy_total.
	 */
	public Holding(long id, String mf_code, String name, double units, double buy_price,
			double curr_price, String change, double buy_total, double curr_total, String cid) {
		this.id = id;
		this.mf_code = mf_code;
		this.name = name;
		this.units = units;
		this.buy_price = buy_price;
		this.curr_price = curr_price;
		this.change = change;
		this.buy_total = buy_total;
		this.curr_total = curr_total;
		this.cid = cid;
	}

	public long getId() {
		return id;
	}

	public String getMf_code() {
		return mf_code;
	}

	public String getName() {
		return name;
	}

	public double getUnits() {
		return units;
	}

	public double getBuy_price() {
		return buy_price;
	}

	public double getCurr_price() {
		return curr_price;
	}

	public String getChange() {
		return change;
	}

	public double getBuy_total() {
		return buy_total;
	}

	public double getCurr_total() {
		return curr_total;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Takes a new current price and change; the current total follows the units.
	 */
	public void setQuote(double curr_price, String change) {
		this.curr_price = curr_price;
		this.change = change;
		// buy_total is not touched. Example: 10 units at 13.2 give a current total of 132.0.
		this.curr_total = units * curr_price;
	}
}
