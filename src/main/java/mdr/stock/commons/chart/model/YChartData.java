package mdr.stock.commons.chart.model;

/**
 * One chart series from the Y chart service: the closes, oldest first, and the close before the
 * series starts. previousClose is null when the service sends none.
 */
public class YChartData {
	private final double[] closes;
	private final Double previousClose;

	public YChartData(double[] closes, Double previousClose) {
		// The array is kept as passed, not copied, and getCloses returns that same array.
		this.closes = closes;
		this.previousClose = previousClose;
	}

	public double[] getCloses() {
		return closes;
	}
	public Double getPreviousClose() {
		return previousClose;
	}
}
