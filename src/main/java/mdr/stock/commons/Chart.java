/*
 * Full-screen chart for one symbol, with selectable periods. onCreate reads the extras and maps
 * each period link's text to its view. It hides 5y and max unless all charts are allowed, adds a
 * banner when ads apply, and then loads the 1d chart. loadChart highlights the chosen link,
 * cancels any running ChartTask and starts a new one. The task's result either fills the chart
 * area or shows a no-data message. chartTask holds the load in progress, so a replaced load's
 * result is dropped.
 */
package mdr.stock.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;

import mdr.commons.ad.AdControllerNew;
import mdr.commons.ad.StaticData;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.stock.commons.chart.YChartService;
import mdr.stock.commons.chart.model.YChartData;
import mdr.util.HTTPUtil;

/**
 * Full-screen chart of one symbol ("stk_symbol", titled "stk_name"). Each period link loads its
 * chart in the background. The 5y and max links are shown only with "allCharts"; a banner is
 * shown unless "isAdFree" or the ad-free purchase says otherwise.
 */
public class Chart extends Activity {

	static final String TAG = "Chart";

	private String symbol;
	private String chartTime = "1d";
	private LinkedHashMap<String, TextView> links = new LinkedHashMap<String, TextView>();
	private LinearLayout chartView;
	private TextView chartMsg;
	private ProgressBar progress;
	private ChartTask chartTask;
	private AdControllerNew ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);

		Intent intent = getIntent();
		symbol = intent.getStringExtra("stk_symbol");
		String name = intent.getStringExtra("stk_name");
		setTitle(name != null ? name : (symbol != null ? symbol : ""));
		boolean isAdFree = intent.getBooleanExtra("isAdFree", false) || StaticData.isAdFree(this);
		boolean allCharts = intent.getBooleanExtra("allCharts", false);

		chartView = findViewById(R.id.chartView);
		chartMsg = findViewById(R.id.chartMsg);
		progress = findViewById(R.id.chartProgress);

		int[] linkIds = {R.id.chartPeriod1d, R.id.chartPeriod5d, R.id.chartPeriod1m, R.id.chartPeriod3m,
				R.id.chartPeriod1y, R.id.chartPeriod5y, R.id.chartPeriodMax};
		for (int id : linkIds) {
			TextView link = findViewById(id);
			// The keys are the links' visible texts. The 5y and max removals below, and the period
			// comparisons in loadChart, rely on these texts being exactly such strings as "1d",
			// "5y" and "max".
			links.put(link.getText().toString(), link);
		}
		if (!allCharts) {
			// Removing the links from the map also keeps loadChart from recolouring the hidden
			// ones.
			links.remove("5y").setVisibility(View.GONE);
			links.remove("max").setVisibility(View.GONE);
		}

		LinearLayout adLayout = findViewById(R.id.chartAd);
		// A banner needs all four of these: not ad-free, a chartAd container in this layout, ads
		// enabled in remote config, and a non-blank chart ad id. Otherwise ad stays null and the
		// lifecycle methods skip it.
		if (!isAdFree && adLayout != null && RemoteConfigUtil.isAd()) {
			String chartId = RemoteConfigUtil.getChartId();
			if (chartId != null && chartId.trim().length() > 0) {
				ad = new AdControllerNew(this, chartId, null, adLayout, false);
				ad.loadAd();
			}
		}

		loadChart(chartTime);
	}

	/**
	 * Period link: its text is the chart period.
	 */
	public void linkHandler(View view) {
		String period = ((TextView) view).getText().toString();
		// Same period already loading: nothing to do.
		if (period.equals(chartTime) && chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		// A finished load or a different period reloads, so tapping the period already shown
		// refreshes it.
		loadChart(period);
	}

	private void loadChart(String period) {
		chartTime = period;
		for (String key : links.keySet()) {
			// Only the chosen link gets the grey background; for example, choosing "1m" clears the
			// grey from "1d".
			links.get(key).setBackgroundColor(key.equals(period) ? Color.LTGRAY : Color.TRANSPARENT);
		}
		if (chartTask != null) {
			// cancel(true) interrupts the old load, and AsyncTask then skips its onPostExecute, so
			// a late result cannot overwrite the new period.
			chartTask.cancel(true);
			chartTask = null;
		}
		chartView.removeAllViews();
		// A blank symbol or being offline stops here with a message and no task, leaving chartTask
		// null.
		if (symbol == null || symbol.trim().length() == 0) {
			showMessage(R.string.chart_no_data);
			return;
		}
		if (!HTTPUtil.isOnline(this)) {
			showMessage(R.string.chart_conn_error);
			return;
		}
		chartMsg.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		chartTask = new ChartTask();
		// Pool executor: a new period does not wait behind a cancelled, still blocked load.
		chartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, symbol, period);
	}

	private void showMessage(int msgId) {
		progress.setVisibility(View.GONE);
		chartMsg.setText(msgId);
		chartMsg.setVisibility(View.VISIBLE);
	}

	private class ChartTask extends AsyncTask<String, Void, YChartData> {

		@Override
		protected YChartData doInBackground(String... params) {
			try {
				// This runs off the main thread. Any failure is logged and becomes null, which
				// onPostExecute shows as no data.
				return YChartService.getYChartData(params[0], params[1]);
			} catch (Exception e) {
				Log.e(TAG, "Error loading chart " + params[0] + " " + params[1], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(YChartData data) {
			// This also guards against the activity finishing before the load ends.
			if (isCancelled() || isFinishing()) return;
			// Clearing chartTask lets linkHandler reload the same period.
			chartTask = null;
			progress.setVisibility(View.GONE);
			chartView.removeAllViews();
			// A chart view that cannot be built also counts as no data.
			View view = data != null ? YChartService.generateYChart(data, Chart.this) : null;
			if (view != null) {
				chartView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				showMessage(R.string.chart_no_data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A running load is cancelled so it does not outlive the activity, and the banner is
		// released.
		if (chartTask != null) chartTask.cancel(true);
		if (ad != null) ad.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The banner pauses and resumes along with the activity.
		if (ad != null) ad.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ad != null) ad.resume();
	}
}
