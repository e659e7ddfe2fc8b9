/*
 * Shows one security's quote details and price chart, reading the symbol and data-source flags
 * from its arguments, or from the activity intent when there are none. onCreateView derives symbl
 * (used for charts) and stkString (used for the quote query). onActivityCreated wires the period
 * links and starts a full load. Each load runs a StockTask: doInBackground fills the shared chart
 * and yChartData fields and returns quotes, and onPostExecute renders them. chartTime and the
 * links map together track which period link is highlighted.
 */
package mdr.stocks.tab;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import mdr.marketspro.GUtil;
import mdr.marketspro.gnew.GNewUtil;
import mdr.stock.commons.Chart;
import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockQuote;
import mdr.stock.commons.Util;
import mdr.stock.commons.chart.YChartService;
import mdr.stock.commons.chart.model.YChartData;
import mdr.stocks.MoreDetails;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;

public class DetailsFragment extends Fragment implements OnClickListener {

	/**
	 * TYPE_FULL fetches quotes and a chart; any other type, such as TYPE_CHART, skips the quote
	 * fetch, so only the chart is refreshed.
	 */
	public final static String TYPE_FULL = "typeFull", TYPE_CHART = "typeChart";

	private boolean isPro = false;

	private ProgressBar progressBar = null;

	protected StockTask stkTask;

	protected String stk_name = null;

	private String reqSymbl = null;

	protected String symbl = null;

	/**
	 * Also a key into links, so it must equal the text of a period link ("1d", "5d", "1m", "3m",
	 * "1y", "5y" or "max").
	 */
	protected String chartTime = "1d";

	/**
	 * Quote query string: the symbol wrapped in single quotes for the non-G source, the raw
	 * requested symbol for the G source. loadDetails does nothing while it is null or blank.
	 */
	protected String stkString = null;

	/**
	 * Written by doInBackground and read by onPostExecute. A non-null image takes precedence over
	 * yChartData there.
	 */
	protected Drawable chart = null;

	protected View fv;

	protected LinearLayout chartFrame = null;

	private boolean isDow = false;

	protected String news_key = null;

	private boolean isGSource = false;

	private String ySymbl = null;

	private YChartData yChartData = null;

	/**
	 * Holds only the period links present in the inflated layout, keyed by period text.
	 */
	private HashMap<String, TextView> links = new HashMap<String, TextView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no
			// reason to create our view.
			return null;
		}
		Bundle extras = getArguments();
		// Arguments win; the activity's intent extras serve when the fragment was created without
		// arguments.
		if (extras == null) {
			extras = getActivity().getIntent().getExtras();
		}

		int layoutId = R.layout.details_f;

		if (extras != null) {
			symbl = extras.getString("stk_symbol");
			reqSymbl = symbl;
			isDow = extras.getBoolean("stk_isdow", false);
			// The default follows the stk_data_source string resource, so the source can be set
			// per build and still be overridden by the extra.
			isGSource = extras.getBoolean("isSource_G", ("G"
					.equalsIgnoreCase(getString(R.string.stk_data_source))));
			stk_name = extras.getString("stk_name");
			news_key = extras.getString("news_key");

			// Chart stuff

			if (!isGSource) {

				// If the dow map has no entry, symbl becomes null, stkString stays null and
				// nothing is ever loaded.
				if (isDow)
					symbl = GUtil.dow_map.get(symbl);

				if (symbl != null) {
					StringBuilder buffer = new StringBuilder();
					buffer.append("'");
					buffer.append(symbl);
					buffer.append("'");
					stkString = buffer.toString();
				}
			} else {

				// For the G source, stkString keeps the requested symbol for quotes, while symbl
				// may switch to the Y symbol below for charts.
				ySymbl = extras.getString("stk_ysymbol");

				stkString = symbl;

				// Charts use the Y symbol when one is given
				if (ySymbl != null)
					symbl = ySymbl;

			}
		}

		if (isDow)
			layoutId = R.layout.g_details_f;

		fv = inflater.inflate(layoutId, container, false);

		return fv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressBar = getActivity().findViewById(
				R.id.progressBar);

		isPro = getActivity().getPackageName().endsWith("pro");

		if (fv != null) {
			TextView link1d = null, link5d = null, linkMax = null, link1m = null, link3m = null, link1y = null, link5y = null;
			// Each period link is registered only when its view exists, since the two layouts may
			// not contain all of them.
			if ((link1d = (TextView) fv.findViewById(R.id.chartLink1d)) != null) {

				links.put("1d", link1d);
				link1d.setOnClickListener(this);

			}
			if ((link5d = (TextView) fv.findViewById(R.id.chartLink5d)) != null) {

				links.put("5d", link5d);
				link5d.setOnClickListener(this);

			}
			if ((link1m = (TextView) fv.findViewById(R.id.chartLink1m)) != null) {

				links.put("1m", link1m);
				link1m.setOnClickListener(this);

			}
			if ((link3m = (TextView) fv.findViewById(R.id.chartLink3m)) != null) {
				links.put("3m", link3m);
				link3m.setOnClickListener(this);

			}
			if ((link1y = (TextView) fv.findViewById(R.id.chartLink1y)) != null) {
				links.put("1y", link1y);
				link1y.setOnClickListener(this);

			}
			if ((link5y = (TextView) fv.findViewById(R.id.chartLink5y)) != null) {
				links.put("5y", link5y);
				link5y.setOnClickListener(this);

			}
			if ((linkMax = (TextView) fv.findViewById(R.id.chartLinkMax)) != null) {

				// For GOOGLE + (Y-chart data is not available)
				if (isGSource && ySymbl == null) {
					linkMax.setVisibility(View.GONE);
				} else {
					links.put("max", linkMax);
					linkMax.setOnClickListener(this);
				}

			}

			chartFrame = fv.findViewById(R.id.detChartImg);
			chartFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the chart area itself opens the full chart, the same as the
					// full-chart link.
					fullChart(v);
				}
			});

			TextView newsLnk = fv.findViewById(R.id.LinkNews);
			if (newsLnk != null) {
				newsLnk.setOnClickListener(this);
			}

			TextView fullChart = fv.findViewById(R.id.linkFullChart);
			if (fullChart != null) {
				fullChart.setOnClickListener(this);
			}
			TextView moreDet = fv.findViewById(R.id.linkMoreDetails);
			if (moreDet != null) {
				moreDet.setOnClickListener(this);
			}

			// The first load fetches quotes and the chart; the period links later reload only the
			// chart.
			loadDetails(TYPE_FULL);

		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches on the view's tag, so each clickable view needs a matching tag string; a view
		// without a tag is ignored.
		Object tag = v.getTag();

		if (tag != null) {
			String val = tag.toString();

			if (val.startsWith("chartLink")) {
				linkHandler(v);
			} else if (val.equals("fullChart")) {
				fullChart(v);
			} else if (val.equals("moreDetails")) {
				moreDetails(v);
			}

		}

	}

	public void linkHandler(View v) {

		TextView tv = (TextView) v;

		// Example: with "1d" selected, tapping the "5d" link clears the 1d highlight, highlights
		// 5d and reloads only the chart. If the link text is not a key in links, get returns null
		// and the call throws.
		String previousTime = chartTime;
		chartTime = tv.getText().toString();
		links.get(previousTime).setBackgroundColor(Color.TRANSPARENT);

		links.get(chartTime).setBackgroundColor(
				getResources().getColor(R.color.ics_bar));

		loadDetails(TYPE_CHART);
	}

	public void fullChart(View v) {

		Intent intent = new Intent(getActivity(), Chart.class);

		// Passes symbl, which may be the dow-mapped or Y symbol rather than the requested one;
		// CLEAR_TOP reuses an existing instance further up the task.
		intent.putExtra("stk_symbol", symbl);
		intent.putExtra("stk_name", stk_name);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	public void moreDetails(View v) {

		Intent intent = new Intent(getActivity(), MoreDetails.class);

		intent.putExtra("stk_symbol", symbl);
		intent.putExtra("stk_name", stk_name);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	public void loadDetails(String type) {

		// stkTask keeps only the latest task, which is what onDestroy cancels.
		if (stkString != null && stkString.trim().length() > 0 && HTTPUtil.isOnline(getActivity())) {

			stkTask = new StockTask();
			stkTask.execute(type);

		}

	}

	private class StockTask extends AsyncTask<String, Void, StockJSONResponse> {
		// Read on the UI thread: the fragment may be detached while the background work runs.
		private boolean isHybrid;

		@Override
		protected void onPreExecute() {
			showProcessDialog();
			// Reads resources here because getResources needs an attached fragment, which
			// doInBackground cannot rely on.
			isHybrid = getResources().getBoolean(R.bool.is_hybrid_data);
		}

		@Override
		protected StockJSONResponse doInBackground(final String... params) {

			StockJSONResponse stockQuotes = null;

			if (!isCancelled()) {
				// Offline returns an error response at once, so no chart is fetched and
				// onPostExecute shows the error dialog.
				if (!Util.isOnline(getActivity())) {
					return new StockJSONResponse(true);
				}

				if (TYPE_FULL.equals(params[0])) {
					if (isGSource == false) {
						if (isDow == false)
							stockQuotes = Util.getStockDataFromWeb(stkString);

						else
							stockQuotes = GUtil.getMarketDataFromWeb(stkString);

					} else {
						
						// The CID path is tried first; when it gives no quotes, GNewUtil is used
						// instead.
						boolean isCID=HTTPUtil.isCID();
						
						stockQuotes = isCID ? GUtil
								.getIndividualDetailsDataFromG(stkString) : null;

						if (stockQuotes == null
								|| stockQuotes.getQuotes() == null) {
							stockQuotes = GNewUtil
									.getIndividualDataFromG(
											stkString,isHybrid);
						}

					}

				}
			}

			if (!isCancelled()) {

				// Either branch can leave chart null. In that case onPostExecute draws from
				// yChartData, and if that is null too the frame stays empty.
				if (isGSource == false || ySymbl != null) {
					chart = Util.loadImageFromWeb(chartTime, symbl, null);
					if (chart == null) {
						yChartData = YChartService.getYChartData(symbl, chartTime);
					}
				} else {
					//NOT CID
					if(!HTTPUtil.isCID()){
						// A local ySymbl that hides the field, so the symbol converted here is not
						// kept for later loads.
						String ySymbl = Util
								.getYStringForGString(symbl);
						Log.d("Util", "Showing chart for G-" + symbl + "-Y sym:" + ySymbl);
	
						if (ySymbl != null)
							yChartData = YChartService.getYChartData(ySymbl, chartTime);
					}else{
						chart = Util.getGChartImage(chartTime, symbl, null);
					}
				}

				// Null for a chart-only load, so onPostExecute then updates only the chart.
				return stockQuotes;
			}

			return null;
		}

		protected void onPostExecute(StockJSONResponse stkResponse) {

			if (!isCancelled()) {

				try {
					// getActivity may be null if the fragment detached during the background work;
					// no image is built in that case.
					if (chart != null && getActivity() != null) {
						chartFrame.removeAllViews();
						ImageView imgV = new ImageView(getActivity());
						imgV.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						
							// Falls back to setBackgroundDrawable when setBackground is missing
							// (NoSuchMethodError), as on platform versions without it.
							try{
								imgV.setBackground(chart);
							}
							catch(NoSuchMethodError e){
								imgV.setBackgroundDrawable(chart);
							}
						chartFrame.addView(imgV);
					} else {
						chartFrame.removeAllViews();
						if (yChartData != null) {
							View chartView = YChartService.generateYChart(
									yChartData, getActivity());
							if (chartView != null)
								chartFrame.addView(chartView);

						}
					}

					// Error responses only show a dialog; otherwise only the first quote fills the
					// fields.
					if (stkResponse != null && stkResponse.isError()) {
						Util.showErrorDialog(null, getActivity());
					} else if (stkResponse != null
							&& stkResponse.getQuotes() != null) {

						StockQuote current = stkResponse.getQuotes().get(0);

						// A name passed in the arguments wins over the one in the quote.
						if (stk_name == null)
							stk_name = current.getName();

						String lastTrdTime = current.getLastTradeDate() + " "
								+ current.getLastTradeTime();

						if (fv != null) {
							TextView stkName = fv
									.findViewById(R.id.stkName);
							if (stkName != null) {
								stkName.setText(stk_name);
							}
							((TextView) fv.findViewById(R.id.stkValue))
									.setText(current.getLastTradePriceOnly());

							TextView stkChange = fv
									.findViewById(R.id.stkChange);

							// Only negative changes set a color here; other changes keep the color
							// already on the view.
							if (current.isNegative()) {
								stkChange.setTextColor(Color.RED);
							}

							stkChange.setText(current.getChange());

							TextView prevClose = fv
									.findViewById(R.id.prevCloseVal);

							if (prevClose != null)
								prevClose.setText(current.getPreviousClose());

							TextView open = fv
									.findViewById(R.id.openVal);

							if (open != null) {
								// The label row is hidden when there is no opening price, rather
								// than showing a blank value.
								if (!mdr.util.Util.isNullOrEmpty(current
										.getOpen())) {
									open.setText(current.getOpen());
								} else {
									fv.findViewById(R.id.openTxt).setVisibility(
											View.GONE);
								}
							}

							TextView dayRange = fv
									.findViewById(R.id.dayRangeVal);

							if (dayRange != null)
								dayRange.setText(current.getDaysRange());

							TextView yearRange = fv
									.findViewById(R.id.yearRangeVal);

							if (yearRange != null)
								yearRange.setText(current.getYearRange());

							TextView lastTrdTimeVal = fv
									.findViewById(R.id.lastTrdTimeVal);

							if (lastTrdTimeVal != null)
								lastTrdTimeVal.setText(lastTrdTime);

							TextView exchngVal = fv
									.findViewById(R.id.exchngVal);

							if (exchngVal != null)
								exchngVal.setText(current.getStockExchange());

							TextView dayHigh = fv
									.findViewById(R.id.dayHighVal);

							if (dayHigh != null)
								dayHigh.setText(current.getHi());

							TextView dayLow = fv
									.findViewById(R.id.dayLowVal);

							if (dayLow != null)
								dayLow.setText(current.getLo());

						}

					}

				} finally {
					// In finally so the progress bar is hidden even if rendering throws.
					stopProcessDialog();
				}

			} else {
				// A cancelled task still hides the progress bar.
				stopProcessDialog();
			}
		}

	}

	protected void showProcessDialog() {
		// Hides first, so calling it twice in a row leaves one visible state.
		stopProcessDialog();
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	protected void stopProcessDialog() {
		try {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moreCharts(View v) {
		Util.displayUpgradeDialog(getActivity(), 1);
	}

	/**
	 * The symbol as requested, before any dow or Y substitution.
	 */
	public String getReqSymbl() {
		return reqSymbl;
	}

	@Override
	public void onDestroy() {
		stopProcessDialog();

		try {
			if (stkTask != null && !stkTask.isCancelled()) {
				// cancel(true) may interrupt the background thread, and AsyncTask skips
				// onPostExecute for a cancelled task, so no views of the destroyed fragment are
				// touched.
				stkTask.cancel(true);
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
