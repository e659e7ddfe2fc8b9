package mdr.stock.commons.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mdr.stock.commons.chart.model.YChartData;
import mdr.util.HTTPUtil;

/**
 * Chart series from the Y chart service, and a view that draws them.
 */
public class YChartService {
	static final String CHART_URL = "https://query1.finance.yahoo.com/v8/finance/chart/";
	// chart time -> {range, interval}
	static Map<String, String[]> rangeMap;

	static {
		// "_1d" and "1d", and "_5d" and "5d", ask for the same series.
		rangeMap = new HashMap<String, String[]>();
		rangeMap.put("1d", new String[]{"1d", "5m"});
		rangeMap.put("_1d", new String[]{"1d", "5m"});
		rangeMap.put("5d", new String[]{"5d", "15m"});
		rangeMap.put("_5d", new String[]{"5d", "15m"});
		rangeMap.put("1m", new String[]{"1mo", "1d"});
		rangeMap.put("3m", new String[]{"3mo", "1d"});
		rangeMap.put("1y", new String[]{"1y", "1d"});
		rangeMap.put("5y", new String[]{"5y", "1wk"});
		rangeMap.put("max", new String[]{"max", "1mo"});
	}

	/**
	 * Network call: run it off the UI thread. chartTime is one of 1d 5d 1m 3m 1y 5y max _1d _5d.
	 * Returns null for an unknown chart time, a failed fetch, an unreadable reply or a series
	 * without closes. Points whose close is null are left out.
	 */
	public static YChartData getYChartData(String symbol, String chartTime) {
		YChartData data = null;
		final String[] range = chartTime != null ? rangeMap.get(chartTime) : null;
		if (symbol == null || symbol.trim().length() == 0 || range == null) {
			Log.d("YChartService", "getYChartData: nothing to fetch for " + symbol + "|" + chartTime);
			return null;
		}
		try {
			// Only "^" is percent-encoded, so symbols that start with it still give a valid URL
			// path; every other character goes into the path as given.
			final String url = CHART_URL + symbol.trim().replace("^", "%5E") + "?range=" + range[0] + "&interval=" + range[1];
			final String resp = HTTPUtil.getStringFromWeb(url, null);
			if (resp != null) {
				// A reply that is not a JSON object, or has no "chart", throws here and ends in
				// the catch below with null.
				JsonObject chart = new Gson().fromJson(resp, JsonObject.class).getAsJsonObject("chart");
				JsonArray results = chart.getAsJsonArray("result");
				if (results != null && results.size() > 0) {
					JsonObject result = results.get(0).getAsJsonObject();
					JsonObject meta = result.getAsJsonObject("meta");
					JsonArray times = result.getAsJsonArray("timestamp");
					// A missing "indicators" or an empty "quote" array throws and is caught below,
					// so the result is null rather than a partial series.
					JsonArray closes = result.getAsJsonObject("indicators").getAsJsonArray("quote")
							.get(0).getAsJsonObject().getAsJsonArray("close");
					if (times != null && closes != null) {
						ArrayList<Double> cList = new ArrayList<Double>();
						// Stops at the shorter array. The timestamps only bound the loop and are
						// not kept.
						for (int i = 0; i < times.size() && i < closes.size(); i++) {
							// Null closes are dropped, so the line joins their neighbours and
							// points are spaced by index, not by time.
							if (!closes.get(i).isJsonNull()) {
								cList.add(closes.get(i).getAsDouble());
							}
						}
						if (!cList.isEmpty()) {
							double[] c = new double[cList.size()];
							for (int i = 0; i < c.length; i++) {
								c[i] = cList.get(i);
							}
							// chartPreviousClose is tried first and previousClose second; both may
							// be missing, leaving null.
							Double prevClose = getDouble(meta, "chartPreviousClose");
							if (prevClose == null) {
								prevClose = getDouble(meta, "previousClose");
							}
							data = new YChartData(c, prevClose);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d("YChartService", "getYChartData: failed for " + symbol + "|" + chartTime, e);
			// Any network or parse exception gives null, the same as no data.
			data = null;
		}
		return data;
	}

	/**
	 * UI thread. Returns a view that fills its parent and draws the closes as a line, or null when
	 * there is nothing to draw.
	 */
	public static View generateYChart(YChartData data, Context ctx) {
		// An empty series gives null, so YChartView can always read closes[0].
		if (data == null || ctx == null || data.getCloses() == null || data.getCloses().length == 0) {
			return null;
		}
		YChartView view = new YChartView(ctx, data);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	private static Double getDouble(JsonObject o, String key) {
		if (o == null) return null;
		JsonElement e = o.get(key);
		return (e == null || e.isJsonNull()) ? null : e.getAsDouble();
	}

	/**
	 * The closes as a line, green when the last close is at or above the previous close (or the
	 * first close when there is none) and red below it; the previous close as a dashed line; the
	 * highest and lowest value written at the left.
	 */
	static class YChartView extends View {
		private final YChartData data;
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		private final float density;

		YChartView(Context ctx, YChartData data) {
			super(ctx);
			this.data = data;
			density = ctx.getResources().getDisplayMetrics().density;
			setMinimumHeight((int) (180 * density));

			double[] closes = data.getCloses();
			// With no previous close the first close is the base, e.g. closes 10, 9.5, 10.2 draw
			// green.
			double base = data.getPreviousClose() != null ? data.getPreviousClose() : closes[0];
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(2 * density);
			linePaint.setColor(closes[closes.length - 1] >= base ? Color.rgb(0, 153, 0) : Color.RED);

			basePaint.setStyle(Paint.Style.STROKE);
			basePaint.setStrokeWidth(density);
			basePaint.setColor(Color.GRAY);
			basePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));

			textPaint.setColor(Color.GRAY);
			textPaint.setTextSize(10 * density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			final double[] closes = data.getCloses();
			final Double prevClose = data.getPreviousClose();
			final float pad = 4 * density;
			// top and bottom each leave one text height free for the max and min labels.
			final float top = pad + textPaint.getTextSize();
			final float bottom = getHeight() - pad - textPaint.getTextSize();
			final float left = pad;
			final float right = getWidth() - pad;
			// A view too small for its padding, including one not yet laid out at size 0, draws
			// nothing.
			if (right <= left || bottom <= top) {
				return;
			}

			double min = closes[0];
			double max = closes[0];
			for (double c : closes) {
				min = Math.min(min, c);
				max = Math.max(max, c);
			}
			// The previous close widens the range so its dashed line always falls inside the view.
			if (prevClose != null) {
				min = Math.min(min, prevClose);
				max = Math.max(max, prevClose);
			}
			// A flat series is drawn across the middle.
			double span = max - min;
			if (span == 0) {
				// A flat series is given a span of 1% of its value, e.g. all 50 gives
				// 49.75..50.25. All zero gives -0.5..0.5, since 1% of zero is no span.
				span = max == 0 ? 1 : Math.abs(max) * 0.01;
				min -= span / 2;
				max += span / 2;
			}

			path.reset();
			for (int i = 0; i < closes.length; i++) {
				// One close is drawn at the centre. Otherwise the closes are spread evenly, e.g. 5
				// closes over 400 px put one every 100 px.
				float x = closes.length == 1 ? (left + right) / 2
						: left + (right - left) * i / (closes.length - 1);
				// y grows downwards, so max maps to top and min to bottom.
				float y = (float) (top + (bottom - top) * (max - closes[i]) / span);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			if (prevClose != null) {
				float y = (float) (top + (bottom - top) * (max - prevClose) / span);
				// The dashed line is drawn before the path, so the close line lies on top of it.
				canvas.drawLine(left, y, right, y, basePaint);
			}
			canvas.drawPath(path, linePaint);
			canvas.drawText(format(max), left, top - pad, textPaint);
			canvas.drawText(format(min), left, bottom + textPaint.getTextSize(), textPaint);
		}

		private static String format(double v) {
			// Values under 10 in size get four decimals and others two: 1.08523 gives "1.0852" and
			// 151.449 gives "151.45". Locale.US keeps "." as the decimal mark.
			return String.format(Locale.US, Math.abs(v) < 10 ? "%.4f" : "%.2f", v);
		}
	}
}
