/*
 * Shows a quote and a chart for the currency pair passed in the launching intent under "currPair".
 * Each load runs on a plain background thread: a full load fetches the quote and then the chart,
 * while a chart load fetches only the chart. Each thread then hands off to the UI thread through
 * runOnUiThread to fill views and dismiss the progress dialog. The fields currResp, chrtDrawable
 * and yChartData carry results from the worker to the UI-thread runnables, and symbl and chartTime
 * steer what the next fetch asks for.
 */
package mdr.currencypro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.ImageUtil;
import mdr.currencycommons.R;
import mdr.currencycommons.Util;
import mdr.stock.commons.Chart;
import mdr.stock.commons.chart.YChartService;
import mdr.stock.commons.chart.model.YChartData;

public class CurrencyDetails extends Activity {

	/**
	 * The thread name passed to loadCurrencyDetails also picks the work: THREAD_ALL_DETAILS runs
	 * loadCurrData, and any other name runs only fetchChart.
	 */
	static final String THREAD_ALL_DETAILS = "All Details";
	static final String THREAD_CHART_DETAILS = "Chart Details";
	
	String currString = null;
	String symbl;
	/**
	 * Current chart period, and also the key of the highlighted link in links, so it has to stay
	 * one of the seven keys put there in onCreate.
	 */
	String chartTime = "1d";
	private CurrencyJSONResponse currResp;
	private ProgressDialog det_proDialog = null;
	private YChartData yChartData;
	private LinearLayout chrtImg = null;
	private HashMap<String, TextView> links = new HashMap<String, TextView>();
	private Drawable chrtDrawable;
	private Resources res;
	
	/**
	 * Runs on the UI thread after loadCurrDataFromWeb has set its fields; the dialog is dismissed
	 * only after the views are filled.
	 */
	private Runnable loadResult = new Runnable() {
		@Override
		public void run() {
			processResult();
			loadChart();
			stopProcessDialog();
		}
	};

	private Runnable loadChartResult = new Runnable() { //chart
		public void run() {
			loadChart();
			stopProcessDialog();
		}
	};
	
	/**
	 * Worker-thread body for a chart-only load; views may only be touched on the UI thread, so
	 * drawing is handed to loadChartResult.
	 */
	private Runnable fetchChart = new Runnable() { //chart
		public void run() {
			fetchChart();
			runOnUiThread(loadChartResult);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_details_pro);

		links.put("1d", findViewById(R.id.chartLink1d));
		links.put("5d", findViewById(R.id.chartLink5d));
		links.put("1m", findViewById(R.id.chartLink1m));
		links.put("3m", findViewById(R.id.chartLink3m));
		links.put("1y", findViewById(R.id.chartLink1y));
		links.put("5y", findViewById(R.id.chartLink5y));
		links.put("max", findViewById(R.id.chartLinkMax));
		
		chrtImg = findViewById(R.id.detChartImg);
		if (chrtImg != null) {
			chrtImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fullChart(v);
				}
			});
		}
		res = getResources();
		/* grab incoming data */
		Intent intent = getIntent();
		if (intent != null) {
			symbl = intent.getStringExtra("currPair");
			if (symbl != null) {
				// Wraps the pair in single quotes, e.g. EURUSD becomes 'EURUSD'; a char plus a
				// String yields a String, and this quoted form is what the web lookup and the
				// inverse button use.
				currString = '\'' + symbl + '\'';
			}
		}
		// It must be assigned before loadCurrencyDetails below picks it as the full-load task.
		loadCurrData = new Runnable() {
			public void run() {
				loadCurrDataFromWeb();
			}
		};
		loadCurrencyDetails(THREAD_ALL_DETAILS);
		findViewById(R.id.detRefreshBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currString != null && currString.trim().length() > 0) {
					loadCurrencyDetails(THREAD_ALL_DETAILS);
				}
			}
		});
		
		findViewById(R.id.detInverseBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currString != null && currString.trim().length() > 0) {
					currString = Util.inverseCurrencies(currString);
					// Drops the first and last characters, the wrapping quotes, leaving the bare
					// pair used for the chart fetch.
					symbl = currString.substring(1, currString.length()-1);
					loadCurrencyDetails(THREAD_ALL_DETAILS);
				}
			}
		});
		
		findViewById(R.id.detExitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Switches the chart period to the one shown on the clicked link,
	 * highlights that link and reloads the chart.
	 * 
	 * @param view
	 */
	public void linkHandler(View view) {
		TextView v = (TextView) view;
		String old = this.chartTime;
		this.chartTime = v.getText().toString();
		links.get(old).setBackgroundColor(Color.TRANSPARENT);
		links.get(this.chartTime).setBackgroundColor(Color.YELLOW);
		loadCurrencyDetails(THREAD_CHART_DETAILS);
	}

	/**
	 * The dialog is shown first, then either a worker thread starts or the dialog is dismissed at
	 * once. The error dialog appears only when offline; an empty pair just closes the dialog.
	 */
	private void loadCurrencyDetails(String threadName) {
		showProcessDialog();
		boolean isOnline = Util.isOnline(CurrencyDetails.this);
		if (this.currString != null && this.currString.trim().length() != 0
				&& isOnline) {
			Runnable task = loadCurrData;
			if (!THREAD_ALL_DETAILS.equals(threadName))
				task = fetchChart;
			Thread cdThread = new Thread(null, task, threadName);
			cdThread.start();
		} else {
			stopProcessDialog();
			if (!isOnline) {
				Util.showErrorDialog(null, CurrencyDetails.this);
			}
		}
	}

	/**
	 * Runs on the worker thread: quote, then the chart for the current symbl and chartTime, then
	 * loadResult on the UI thread.
	 */
	private void loadCurrDataFromWeb() {
		currResp = Util.getCurrencyDataFromWeb(this.currString, null);
		fetchChart();
		runOnUiThread(loadResult);
	}

	private void processResult() {
		if (currResp != null && currResp.getQuotes() != null) {
			ArrayList<CurrencyQuote> currQuotes = currResp.getQuotes();
			if (currQuotes.size() > 0) {
				CurrencyQuote currQuote = currQuotes.get(0);
				// Replaces symbl with the returned symbol, which fullChart passes on; this load's
				// chart was already fetched with the previous value.
				symbl = currQuote.getSymbol();
				String[] symbls = Util.divideSymbol(symbl);
				TextView tv = findViewById(R.id.detSymbls);
				ImageView frmImg = findViewById(R.id.detFrmImg);
				ImageView toImg = findViewById(R.id.detToImg);
				// A pair split into two parts is shown as "A/B" with an image for each side;
				// otherwise the raw symbol is shown without images.
				if (symbls != null && symbls.length > 1) {
					tv.setText(symbls[0] + "/" + symbls[1]);
					frmImg.setImageDrawable(ImageUtil.getDrawable(res, symbls[0]));
					toImg.setImageDrawable(ImageUtil.getDrawable(res, symbls[1]));
				} else {
					tv.setText(symbl);
				}
				((TextView) findViewById(R.id.detQuote)).setText(currQuote.getLastTradePriceOnly());
				TextView askv = findViewById(R.id.detAsk);
				askv.setText(currQuote.getAsk());
				askv.setTextColor(Color.GREEN);
				TextView bidv = findViewById(R.id.detBid);
				bidv.setText(currQuote.getBid());
				bidv.setTextColor(Color.GREEN);
				if (currQuote.isNegative()) {
					askv.setTextColor(Color.RED);
					bidv.setTextColor(Color.RED);
				}
			}
		}
	}
	
	private void fetchChart() {
		chrtDrawable = mdr.stock.commons.Util.loadCurrencyImageFromWeb(chartTime, symbl, null);
		// Fetched only as a fallback; when an image arrives, yChartData keeps an earlier value,
		// but loadChart checks chrtDrawable first so it goes unused.
		if (chrtDrawable == null) { //try y chart
			yChartData = YChartService.getYChartData(symbl, chartTime);
		}
	}
	
	@SuppressLint("NewApi")
	private void loadChart() {
		if (chrtDrawable != null) {
			chrtImg.removeAllViews();
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutParams);
			// setBackground needs a newer API level; on older devices the call throws
			// NoSuchMethodError and the deprecated setter is used instead.
			try {
				iv.setBackground(chrtDrawable);
			} catch (NoSuchMethodError e) {
				iv.setBackgroundDrawable(chrtDrawable);
			}
			chrtImg.addView(iv);
		} else { //chart
			// The container is cleared even when no y chart can be built, so a previous period's
			// chart is not left showing.
			chrtImg.removeAllViews();
			View view = null;
			if (yChartData != null) { // try to generate y chart
				view = YChartService.generateYChart(yChartData, this);
			}
			if (view != null) {
				chrtImg.addView(view);
			}
		}
	}

	public void fullChart(View view) {
		Intent intent = new Intent(this, Chart.class);
		intent.putExtra("stk_symbol", this.symbl);
		String name = symbl;
		String[] symbls = Util.divideSymbol(name);
		// Only a symbol that splits into exactly two parts becomes "A/B"; anything else is passed
		// unchanged.
		if (symbls != null && symbls.length == 2) {
			name = symbls[0] + "/" + symbls[1];
		}
		intent.putExtra("stk_name", name);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showProcessDialog() {
		// A dialog already showing is reused, so overlapping loads share one.
		if (det_proDialog == null || !det_proDialog.isShowing())
			det_proDialog = ProgressDialog.show(CurrencyDetails.this, "",
					"Loading details...", true);
	}

	private void stopProcessDialog() {
		// Any exception from dismiss is discarded so callers such as onDestroy carry on.
		try {
			if (det_proDialog != null && det_proDialog.isShowing())
				det_proDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	private Runnable loadCurrData = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		stopProcessDialog();
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart(){
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
