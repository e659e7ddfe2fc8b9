package mdr.stock.commons.chart.model;

/**
 * One chart series from the Y chart service: the closes with their times (epoch seconds), oldest
 * first, and the close before the series starts. previousClose is null when the service sends
 * none.
 */
public class YChartData {
	private final String symbol;
	private final String range;
	private final long[] timestamps;
	private final double[] closes;
	private final Double previousClose;

	public YChartData(String symbol, String range, long[] timestamps, double[] closes, Double previousClose) {
		this.symbol = symbol;
		this.range = range;
		this.timestamps = timestamps;
		this.closes = closes;
		this.previousClose = previousClose;
	}

	public String getSymbol() {
		return symbol;
	}
	public String getRange() {
		return range;
	}
	public long[] getTimestamps() {
		return timestamps;
	}
	public double[] getCloses() {
		return closes;
	}
	public Double getPreviousClose() {
		return previousClose;
	}
}
