/*
 * A plain mutable holder for one quote result: identity strings (symbol, names, exchange) plus
 * many numeric market figures, each held as a FormatObject. Every field starts null and is filled
 * either by one of the two convenience constructors, which set only the symbol, names and price
 * (and optionally the change figures), or by the individual setters. The class has no logic of its
 * own, so a field that was never set reads back as null and callers must check before using it.
 */
package mdr.stock.commons.yquote;

/**
 * Getters return the stored references and setters assign the passed reference directly, so a
 * Result and whoever supplied a FormatObject share that same object; changing it through one is
 * visible through the other.
 */
public class Result {
    private String symbol;
    private String longName;
    private String shortName;
    /**
     * The price and the two change figures are the only FormatObject fields a constructor can
     * fill; every other FormatObject field is reachable only through its setter.
     */
    private FormatObject regularMarketPrice;
    private FormatObject regularMarketChange;
    private FormatObject regularMarketChangePercent;

	/**
	 * Day range, volume, time, open, previous close and the fifty-two-week bounds are held as
	 * FormatObjects like the price, and none of them is set by any constructor.
	 */
	private FormatObject regularMarketDayLow;
	private FormatObject regularMarketDayHigh;
	private FormatObject regularMarketVolume;
	private FormatObject regularMarketTime;
	private FormatObject regularMarketOpen;
	private FormatObject regularMarketPreviousClose;
	private FormatObject fiftyTwoWeekHigh;
	private FormatObject fiftyTwoWeekLow;
	/**
	 * The exchange fields are plain strings rather than FormatObjects, so unlike the numeric
	 * fields they carry a single value.
	 */
	private String exchange;
	private String fullExchangeName;
	
	/**
	 * Quote depth, range, average volume, market cap, dividend, earnings and beta figures; all are
	 * optional and stay null unless a setter is called.
	 */
	private FormatObject ask;
	private FormatObject bid;
	private FormatObject fiftyTwoWeekRange;
	private FormatObject averageDailyVolume3Month;
	private FormatObject marketCap;
	private FormatObject trailingAnnualDividendYield;
	private FormatObject trailingAnnualDividendRate;
	private FormatObject trailingPE;
	private FormatObject epsTrailingTwelveMonths;
	private FormatObject beta;
	
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getLongName() {
		return longName;
	}
	public void setLongName(String longName) {
		this.longName = longName;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public FormatObject getRegularMarketPrice() {
		return regularMarketPrice;
	}
	public void setRegularMarketPrice(FormatObject regularMarketPrice) {
		this.regularMarketPrice = regularMarketPrice;
	}
	public FormatObject getRegularMarketChange() {
		return regularMarketChange;
	}
	public void setRegularMarketChange(FormatObject regularMarketChange) {
		this.regularMarketChange = regularMarketChange;
	}
	public FormatObject getRegularMarketChangePercent() {
		return regularMarketChangePercent;
	}
	public void setRegularMarketChangePercent(FormatObject regularMarketChangePercent) {
		this.regularMarketChangePercent = regularMarketChangePercent;
	}
	public FormatObject getRegularMarketDayLow() {
		return regularMarketDayLow;
	}
	public void setRegularMarketDayLow(FormatObject regularMarketDayLow) {
		this.regularMarketDayLow = regularMarketDayLow;
	}
	public FormatObject getRegularMarketDayHigh() {
		return regularMarketDayHigh;
	}
	public void setRegularMarketDayHigh(FormatObject regularMarketDayHigh) {
		this.regularMarketDayHigh = regularMarketDayHigh;
	}
	public FormatObject getRegularMarketVolume() {
		return regularMarketVolume;
	}
	public void setRegularMarketVolume(FormatObject regularMarketVolume) {
		this.regularMarketVolume = regularMarketVolume;
	}
	public FormatObject getRegularMarketTime() {
		return regularMarketTime;
	}
	public void setRegularMarketTime(FormatObject regularMarketTime) {
		this.regularMarketTime = regularMarketTime;
	}
	public FormatObject getRegularMarketOpen() {
		return regularMarketOpen;
	}
	public void setRegularMarketOpen(FormatObject regularMarketOpen) {
		this.regularMarketOpen = regularMarketOpen;
	}
	public FormatObject getRegularMarketPreviousClose() {
		return regularMarketPreviousClose;
	}
	public void setRegularMarketPreviousClose(
			FormatObject regularMarketPreviousClose) {
		this.regularMarketPreviousClose = regularMarketPreviousClose;
	}
	public FormatObject getFiftyTwoWeekHigh() {
		return fiftyTwoWeekHigh;
	}
	public void setFiftyTwoWeekHigh(FormatObject fiftyTwoWeekHigh) {
		this.fiftyTwoWeekHigh = fiftyTwoWeekHigh;
	}
	public FormatObject getFiftyTwoWeekLow() {
		return fiftyTwoWeekLow;
	}
	public void setFiftyTwoWeekLow(FormatObject fiftyTwoWeekLow) {
		this.fiftyTwoWeekLow = fiftyTwoWeekLow;
	}
	public String getExchange() {
		return exchange;
	}
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	public String getFullExchangeName() {
		return fullExchangeName;
	}
	public void setFullExchangeName(String fullExchangeName) {
		this.fullExchangeName = fullExchangeName;
	}
	public FormatObject getAsk() {
		return ask;
	}
	public void setAsk(FormatObject ask) {
		this.ask = ask;
	}
	public FormatObject getBid() {
		return bid;
	}
	public void setBid(FormatObject bid) {
		this.bid = bid;
	}
	public FormatObject getFiftyTwoWeekRange() {
		return fiftyTwoWeekRange;
	}
	public void setFiftyTwoWeekRange(FormatObject fiftyTwoWeekRange) {
		this.fiftyTwoWeekRange = fiftyTwoWeekRange;
	}
	public FormatObject getAverageDailyVolume3Month() {
		return averageDailyVolume3Month;
	}
	public void setAverageDailyVolume3Month(FormatObject averageDailyVolume3Month) {
		this.averageDailyVolume3Month = averageDailyVolume3Month;
	}
	public FormatObject getMarketCap() {
		return marketCap;
	}
	public void setMarketCap(FormatObject marketCap) {
		this.marketCap = marketCap;
	}
	public FormatObject getTrailingAnnualDividendYield() {
		return trailingAnnualDividendYield;
	}
	public void setTrailingAnnualDividendYield(
			FormatObject trailingAnnualDividendYield) {
		this.trailingAnnualDividendYield = trailingAnnualDividendYield;
	}
	public FormatObject getTrailingAnnualDividendRate() {
		return trailingAnnualDividendRate;
	}
	public void setTrailingAnnualDividendRate(FormatObject trailingAnnualDividendRate) {
		this.trailingAnnualDividendRate = trailingAnnualDividendRate;
	}
	public FormatObject getTrailingPE() {
		return trailingPE;
	}
	public void setTrailingPE(FormatObject trailingPE) {
		this.trailingPE = trailingPE;
	}
	public FormatObject getEpsTrailingTwelveMonths() {
		return epsTrailingTwelveMonths;
	}
	public void setEpsTrailingTwelveMonths(FormatObject epsTrailingTwelveMonths) {
		this.epsTrailingTwelveMonths = epsTrailingTwelveMonths;
	}
	public FormatObject getBeta() {
		return beta;
	}
	public void setBeta(FormatObject beta) {
		this.beta = beta;
	}
	
	/**
	 * Leaves every field null; the object is meant to be filled afterwards through the setters.
	 */
	public Result() {
	}
	
	/**
	 * Sets only the symbol, both names and the price; the change, change percent and every other
	 * figure remain null.
	 */
	public Result(String symbol, String longName, String shortName, FormatObject regularMarketPrice) {
		super();
		this.symbol = symbol;
		this.longName = longName;
		this.shortName = shortName;
		this.regularMarketPrice = regularMarketPrice;
	}

	/**
	 * Adds the change and change percent to what the four-argument constructor sets; the day
	 * range, exchange and all remaining fields are still null.
	 */
	public Result(String symbol, String longName, String shortName,
			FormatObject regularMarketPrice, FormatObject regularMarketChange,
			FormatObject regularMarketChangePercent) {
		super();
		this.symbol = symbol;
		this.longName = longName;
		this.shortName = shortName;
		this.regularMarketPrice = regularMarketPrice;
		this.regularMarketChange = regularMarketChange;
		this.regularMarketChangePercent = regularMarketChangePercent;
	}
}
