/*
 * Shows a stock's name, price, change and a period chart for the symbols passed in the launching
 * intent. Each load runs as a StockTask: TYPE_FULL fetches the quote and the chart image, while
 * TYPE_CHART fetches only the chart. onPostExecute fills the views and always dismisses the
 * progress dialog. The quote is looked up by stk_symbol while the chart uses stk_gcode.
 */
package mdr.marketspro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mdr.stock.commons.R;
import mdr.stock.commons.Util;

public class GStockDetails extends Activity {

	public static final String TYPE_CHART = "typeChart";
	public static final String TYPE_FULL = "typeFull";
	private ProgressDialog det_proDialog = null;
	private String stk_name = null;
	private String symbl = null;
	private String gSymbl = null;
	/**
	 * Current chart period and also the key of the highlighted entry in links.
	 */
	private String chartTime = "1d";
	private String stkString = null;
	private HashMap<String, TextView> links = new HashMap<String, TextView>();
	private ImageView iv = null;
	private Drawable chart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_stk_details_pro);
		
		links.put("1d", findViewById(R.id.chartLink1d));
		links.put("5d", findViewById(R.id.chartLink5d));
		links.put("1m", findViewById(R.id.chartLink1m));
		links.put("3m", findViewById(R.id.chartLink3m));
		links.put("1y", findViewById(R.id.chartLink1y));
		links.put("5y", findViewById(R.id.chartLink5y));
		links.put("max", findViewById(R.id.chartLinkMax));
		iv = findViewById(R.id.detChartImg); //chart
		/* grab incoming data */
		Intent intent = getIntent();
		if (intent != null) {
			gSymbl = intent.getStringExtra("stk_gcode");
			symbl = intent.getStringExtra("stk_symbol");
			stk_name = intent.getStringExtra("stk_name");
			if (symbl != null) {
				// loadDetails refuses to start any load, even a chart-only one, while this is null
				// or blank.
				stkString = '\'' + symbl + '\'';
			}
		}
		
		loadDetails(TYPE_FULL);
		findViewById(R.id.sd_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDetails(TYPE_FULL);
			}
		});
		
		findViewById(R.id.sd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Switches the chart period to the one shown on the clicked link, highlights that link and reloads the chart.
	 * @param view
	 */
	public void linkHandler(View view) {
		TextView v = (TextView)view;
		String old = this.chartTime;
		this.chartTime = v.getText().toString();
		links.get(old).setBackgroundColor(Color.TRANSPARENT);
		links.get(this.chartTime).setBackgroundColor(Color.YELLOW);
		loadDetails(TYPE_CHART);
	}

	private void loadDetails(String type) {
		if (stkString != null && stkString.trim().length() > 0) {
			new StockTask().execute(type);
		}
	}

	private void showProcessDialog() {
		if (det_proDialog == null || !det_proDialog.isShowing())
			det_proDialog = ProgressDialog.show(GStockDetails.this, "", "Loading details...", true);
	}

	private void stopProcessDialog() {
		try {
			if (det_proDialog != null && det_proDialog.isShowing())
				det_proDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************************************/

	private class StockTask extends AsyncTask<String, Void, Stock> {

		@Override
		protected void onPreExecute() {
			showProcessDialog();
		}

		@Override
		protected Stock doInBackground(String... params) { // String type
			Stock stk_result = null;
			if (Util.isOnline(GStockDetails.this)) {
				if (TYPE_FULL.equals(params[0])) {
					ArrayList<Stock> stks = GUtil.getGStockData(symbl);
					if (stks != null && stks.size() > 0) {
						stk_result = stks.get(0);
					} else {
						stk_result = new Stock(true);
					}
				}
				// Kept in a field because the task's result type carries only the Stock;
				// onPostExecute reads it back.
				chart = Util.loadImageFromWeb(chartTime, gSymbl, null); // chart
			} else {
				stk_result = new Stock(true);
			}
			return stk_result;
		}

		@Override
		protected void onPostExecute(Stock result) {
			try {
				// Set before the result checks, so the chart shows even when the quote failed or
				// was not requested.
				iv.setBackgroundDrawable(chart); //chart
				if (result != null && result.isError) {
					Util.showErrorDialog(null, GStockDetails.this);
				} else if (result != null) {
					// A name from the intent wins; the fetched name is used only when none was
					// passed.
					if (stk_name == null) {
						stk_name = result.getStk();
					}
					((TextView) findViewById(R.id.stkName)).setText(stk_name);
					((TextView) findViewById(R.id.stkValue)).setText(result.getPrice());
					TextView change = findViewById(R.id.stkChange);
					// Red only for "chr"; other values keep the layout's colour. For c "+1.2" and
					// cp "0.5" the text reads +1.2 (0.5%).
					if ("chr".equalsIgnoreCase(result.ccol)) {
						change.setTextColor(Color.RED);
					}
					change.setText(result.c + " (" + result.cp + "%)");
					((TextView) findViewById(R.id.lastTrdTimeVal)).setText(result.lt);
				}
			} finally {
				// In finally so the dialog closes even if filling the views throws.
				stopProcessDialog();
			}
		}
	}
}
