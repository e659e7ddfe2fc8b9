/*
 * Fetches one symbol's extended quote off the UI thread and writes it into the detail views.
 * onCreate starts MoreDetailsTask only for a non-empty symbol while online. The task takes the
 * first Result of the options response, falling back to the quote page when there is none, and
 * passes it to show. The text helpers turn blank or "null" values into null, which setText writes
 * as NONE. onDestroy cancels the task, so a late reply is not shown on a closed screen.
 */
package mdr.stocks;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mdr.stock.commons.R;
import mdr.stock.commons.Util;
import mdr.stock.commons.yquote.FormatObject;
import mdr.stock.commons.yquote.Result;
import mdr.stock.commons.yquote.YQuoteHelper;
import mdr.stock.commons.yquote.YQuoteResponse;

/**
 * The extended quote of one symbol (stk_symbol, titled stk_name): open, day and 52-week range,
 * volume, market cap, P/E, EPS, beta, dividend, bid, ask and exchange. It comes from the options
 * service, else from the quote page; a field neither gives shows "-".
 */
public class MoreDetails extends Activity {

	static final String NONE = "-";
	private String symbol;
	/**
	 * Kept so onDestroy can cancel it; stays null when there is no symbol or no connection.
	 */
	private MoreDetailsTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_details);
		symbol = getIntent().getStringExtra("stk_symbol");
		String name = getIntent().getStringExtra("stk_name");
		setTitle(name != null ? name : symbol);
		((TextView) findViewById(R.id.mdName)).setText(name != null ? name : symbol);
		// With no symbol, no task runs and the screen shows only the name.
		if (!Util.isNullOrEmpty(symbol)) {
			if (Util.isOnline(this)) {
				task = new MoreDetailsTask();
				task.execute(symbol.trim());
			} else {
				Util.showErrorDialog(null, this);
			}
		}
	}

	private class MoreDetailsTask extends AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			findViewById(R.id.mdProgress).setVisibility(View.VISIBLE);
		}

		@Override
		protected Result doInBackground(String... params) {
			YQuoteResponse resp = YQuoteHelper.INSTANCE.getYQuoteResponseFromOptions(params[0]);
			// first returns null for a null response, a null quoteResponse, or a null or empty
			// result list, so any of these triggers the fallback.
			if (first(resp) == null) {
				resp = YQuoteHelper.INSTANCE.getYQuoteResponseFromHtmlDetails(params[0]);
			}
			return first(resp);
		}

		@Override
		protected void onPostExecute(Result r) {
			findViewById(R.id.mdProgress).setVisibility(View.GONE);
			// The progress bar is hidden first, so it also disappears when the result is dropped
			// here.
			if (isCancelled() || isFinishing()) {
				return;
			}
			if (r == null) {
				Util.showErrorDialog("No details found for " + symbol + ".", MoreDetails.this);
				return;
			}
			show(r);
		}
	}

	private static Result first(YQuoteResponse resp) {
		if (resp == null || resp.getQuoteResponse() == null || resp.getQuoteResponse().getResult() == null
				|| resp.getQuoteResponse().getResult().isEmpty()) {
			return null;
		}
		return resp.getQuoteResponse().getResult().get(0);
	}

	private void show(Result r) {
		// The fetched long name, else the short name, replaces the heading only when the caller
		// passed no name.
		if (getIntent().getStringExtra("stk_name") == null) {
			String name = text(r.getLongName()) != null ? r.getLongName() : r.getShortName();
			if (text(name) != null) {
				((TextView) findViewById(R.id.mdName)).setText(name);
			}
		}
		setText(R.id.mdPrice, text(r.getRegularMarketPrice()));
		String change = text(r.getRegularMarketChange());
		String percent = text(r.getRegularMarketChangePercent());
		TextView changeView = findViewById(R.id.mdChange);
		// A percent without its sign gets one, so change "0.0012" and percent "0.11" show as
		// "0.0012 (0.11%)".
		if (percent != null && !percent.trim().endsWith("%")) {
			percent = percent.trim() + "%";
		}
		if (change != null) {
			changeView.setText(percent != null ? change + " (" + percent + ")" : change);
			// Only a negative change is recolored; any other value keeps the layout's color.
			if (change.trim().startsWith("-")) {
				changeView.setTextColor(Color.RED);
			}
		}
		setText(R.id.mdOpen, text(r.getRegularMarketOpen()));
		setText(R.id.mdDayRange, range(r.getRegularMarketDayLow(), r.getRegularMarketDayHigh()));
		String yearRange = text(r.getFiftyTwoWeekRange());
		// Prefers the service's own range text, and otherwise builds it from the low and the high.
		setText(R.id.mdYearRange, yearRange != null ? yearRange : range(r.getFiftyTwoWeekLow(), r.getFiftyTwoWeekHigh()));
		setText(R.id.mdVolume, text(r.getRegularMarketVolume()));
		setText(R.id.mdMarketCap, text(r.getMarketCap()));
		setText(R.id.mdPE, text(r.getTrailingPE()));
		setText(R.id.mdEPS, text(r.getEpsTrailingTwelveMonths()));
		setText(R.id.mdBeta, text(r.getBeta()));
		setText(R.id.mdDividend, dividend(r));
		setText(R.id.mdBid, text(r.getBid()));
		setText(R.id.mdAsk, text(r.getAsk()));
		setText(R.id.mdExchange, text(r.getFullExchangeName()) != null ? r.getFullExchangeName() : text(r.getExchange()));
	}

	/**
	 * The options service gives the rate and the yield as a fraction ("2.08 (1.10%)" is shown);
	 * the quote page gives the whole text as the yield.
	 */
	private static String dividend(Result r) {
		String rate = text(r.getTrailingAnnualDividendRate());
		String yield = text(r.getTrailingAnnualDividendYield());
		if (rate == null) {
			return yield;
		}
		// A numeric yield is a fraction: rate "2.08" with yield "0.011" gives "2.08 (1.10%)". A
		// yield that does not parse is kept as it is.
		if (yield != null) {
			try {
				yield = String.format(java.util.Locale.US, "%.2f%%", Double.parseDouble(yield) * 100);
			} catch (NumberFormatException e) {
				// already display text
			}
			return rate + " (" + yield + ")";
		}
		return rate;
	}

	private static String range(FormatObject low, FormatObject high) {
		// Both ends are needed; if either is missing the result is null, which shows as "-".
		return (text(low) != null && text(high) != null) ? text(low).trim() + " - " + text(high).trim() : null;
	}

	private static String text(FormatObject f) {
		// The display text wins; raw is used only when fmt is blank or "null".
		return f == null ? null : (text(f.getFmt()) != null ? f.getFmt() : text(f.getRaw()));
	}

	/**
	 * Null for blank text and for "null", which the options builder writes for a missing number.
	 */
	private static String text(String s) {
		return (Util.isNullOrEmpty(s) || "null".equals(s.trim())) ? null : s;
	}

	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(value != null ? value.trim() : NONE);
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			// cancel(true) can interrupt the background fetch, and a cancelled AsyncTask skips
			// onPostExecute.
			task.cancel(true);
		}
		super.onDestroy();
	}
}
