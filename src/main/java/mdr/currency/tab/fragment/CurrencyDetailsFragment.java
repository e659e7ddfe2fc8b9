/*
 * Shows the details screen for one currency pair: a quote (name, last price, ask, bid) and a price
 * chart. `loadDetails` starts a `CurrencyTask`, cancelling any earlier one. On a background thread
 * the task fetches the quote and then the chart. It tries a ready-made image first and falls back
 * to chart data drawn as a view. On the UI thread it fills the inherited `fv` and `chartFrame`
 * views. `inverse` flips the pair held in the inherited `stkString` and `symbl` and reloads
 * through the same path.
 */
package mdr.currency.tab.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mdr.commons.ad.StaticData;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.stock.commons.Chart;
import mdr.stock.commons.Util;
import mdr.stock.commons.chart.YChartService;
import mdr.stock.commons.chart.model.YChartData;
import mdr.stocks.commons.tab.R;
import mdr.stocks.tab.DetailsFragment;
import mdr.util.HTTPUtil;

public class CurrencyDetailsFragment extends DetailsFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "CurrencyDetailsFragment";

	/**
	 * Read from a resource boolean once the activity exists; when true, the action bar title is
	 * left alone after a load.
	 */
	private boolean isDualPane = false;

	private String title = null;
	/**
	 * Set only when no chart image could be loaded, and read by `onPostExecute` to build a drawn
	 * chart instead.
	 */
	private YChartData yChartData = null;

	/**
	 * Holds the single in-flight load so a newer request or `onDestroy` can cancel it.
	 */
	private CurrencyTask currTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();
		isDualPane = res.getBoolean(R.bool.has_two_panes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void loadDetails(String displayName) {
		// Nothing is loaded when the pair string is blank or the device is offline; the screen
		// then keeps whatever it showed before.
		if (stkString != null && stkString.trim().length() > 0) {
			if (HTTPUtil.isOnline(getActivity())) {
				if (currTask != null)
					currTask.cancel(true);
				currTask = new CurrencyTask();
				currTask.execute(displayName);
			}
		}
	}

	/**
	 * "typeFull" is the only value for which `doInBackground` fetches the quote; any other value
	 * loads just the chart.
	 */
	public void refresh() {
		loadDetails("typeFull");
	}

	public void inverse() {
		if (stkString != null && stkString.trim().length() > 0) {
			// get symbl
			// inverse symbl
			stkString = mdr.currencycommons.Util.inverseCurrencies(stkString);
			// Drops the first and last character of the inverted string, so a quoted value such as
			// 'EURUSD=X' yields EURUSD=X for the chart and intent lookups.
			symbl = stkString.substring(1, stkString.length() - 1);
			// refresh symbl
			refresh();
		}
	}

	@Override
	public void fullChart(View view) {
		// `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing chart activity in the task instead of
		// stacking a second copy.
		Intent intent = new Intent(getActivity(), Chart.class);
		intent.putExtra("stk_symbol", symbl);
		intent.putExtra("stk_name", stk_name);
		intent.putExtra("isAdFree", StaticData.isAdFree(getActivity()));
		intent.putExtra("allCharts", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void onDestroy() {
		stopProcessDialog();
		try {
			// Cancelling with interruption lets a pending fetch stop early; any exception from the
			// cancel is ignored so `super.onDestroy` still runs.
			if (currTask != null && !currTask.isCancelled()) {
				currTask.cancel(true);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private class CurrencyTask extends AsyncTask<String, Void, CurrencyJSONResponse> {

		@Override
		protected void onPreExecute() {
			showProcessDialog();
		}

		@Override
		protected CurrencyJSONResponse doInBackground(String... params) {
			CurrencyJSONResponse response = null;
			if (!isCancelled() && getActivity() != null) {
				// When offline, a `CurrencyJSONResponse(true)` is returned at once and the chart
				// fetch is skipped entirely.
				if (!Util.isOnline(getActivity())) {
					response = new CurrencyJSONResponse(true);
					return response;
				}
				String type = params[0];
				if ("typeFull".equals(type)) {
					response = mdr.currencycommons.Util
							.getCurrencyDataFromWeb(stkString, null);
				}
			}
			// The chart is fetched even when the quote fetch was skipped, as long as the task was
			// not cancelled. The image is tried first, and chart data is requested only if no
			// image came back.
			if (!isCancelled()) {
				chart = mdr.stock.commons.Util.loadCurrencyImageFromWeb(
						chartTime, symbl, null);
				if (chart == null) {
					yChartData = YChartService.getYChartData(symbl, chartTime);
				}
				return response;
			}
			return null;
		}

		@Override
		protected void onPostExecute(CurrencyJSONResponse result) {
			// A cancelled task leaves the views untouched; `stopProcessDialog` is skipped here
			// because the cancelling code path handles it.
			if (isCancelled()) {
				return;
			}
			try {
				// The image is set as the background of a full-size `ImageView`, replacing
				// whatever chart was in the frame.
				if (chart != null) {
					chartFrame.removeAllViews();
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					iv.setBackground(chart);
					chartFrame.addView(iv);
				} else {
					chartFrame.removeAllViews();
					if (yChartData != null) {
						View chart = YChartService.generateYChart(yChartData, getActivity());
						if (chart != null) {
							chartFrame.addView(chart);
						}
					}
				}
				// Only the first quote is shown, and nothing is written when the response reports
				// an error or the fragment view `fv` is gone.
				if (null != result && !result.isError()
						&& result.getQuotes() != null) {
					ArrayList<CurrencyQuote> quotes = result.getQuotes();
					if (quotes.size() > 0 && fv != null) {
						CurrencyQuote quote = quotes.get(0);
						symbl = quote.getSymbol();
						String[] sp = mdr.currencycommons.Util.divideSymbol(symbl);
						TextView tv = CurrencyDetailsFragment.this.fv
								.findViewById(R.id.stkName);
						// A symbol that splits into two parts is shown as "FROM/TO", e.g. EUR and
						// USD give "EUR/USD"; otherwise the raw symbol is used.
						if (sp != null && sp.length > 1) {
							title = sp[0] + "/" + sp[1];
						} else {
							title = symbl;
						}
						stk_name = title;
						tv.setText(title);
						// In single-pane mode the activity's action bar carries the pair name as
						// well.
						if (!isDualPane) {
							if (getActivity() != null)
								getActivity().getActionBar().setTitle(title);
						}

						tv = CurrencyDetailsFragment.this.fv
								.findViewById(R.id.stkValue);
						if (tv != null) { // for 'Hstk' details, this field will
							// not exist
							tv.setText(quote.getLastTradePriceOnly());
						}

						tv = CurrencyDetailsFragment.this.fv
								.findViewById(R.id.ask);
						tv.setText(quote.getAsk());
						tv.setTextColor(Color.GREEN);

						tv = CurrencyDetailsFragment.this.fv
								.findViewById(R.id.bid);
						tv.setText(quote.getBid());
						tv.setTextColor(Color.GREEN);

						// Ask and bid start green and are turned red only when the quote reports a
						// negative move.
						if (quote.isNegative()) {
							((TextView) CurrencyDetailsFragment.this.fv
									.findViewById(R.id.ask))
									.setTextColor(Color.RED);

							((TextView) CurrencyDetailsFragment.this.fv
									.findViewById(R.id.bid))
									.setTextColor(Color.RED);
						}
					}
				}
			} finally {
				// Runs even if a view lookup throws, so the progress dialog never stays open after
				// a load.
				stopProcessDialog();
			}
		}
	}

}
