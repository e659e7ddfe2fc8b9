/*
 * Shows the quote and chart for one currency pair passed in the launching intent, and lets the
 * user refresh it, invert it, switch the chart between one-day and five-day ranges, or open a full
 * chart. Each load shows a progress dialog and starts a worker thread that fills the shared fields
 * currResp, chrtDrawable and yChartData. That thread then posts a runnable to the UI thread, which
 * draws the results and closes the dialog. The UI-thread runnables read those fields only after
 * the worker has written them. The ad controller, when created, is driven from the activity
 * lifecycle callbacks.
 */
package mdr.currency;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mdr.commons.ad.AdControllerNew;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.currency.v2.StaticData;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.ImageUtil;
import mdr.stock.commons.Chart;
import mdr.stock.commons.Util;
import mdr.stock.commons.chart.YChartService;
import mdr.stock.commons.chart.model.YChartData;

public class CurrencyDetails extends Activity {

    static final String THREAD_ALL_DETAILS = "All Details";
    static final String THREAD_CHART_DETAILS = "Chart Details";
    private boolean isGoogPlay = true;
    private boolean bcupAdTried = false;
    private Dialog dlg = null;
    final Handler mHandler = new Handler();
    String currString = null;
    /**
     * The starting value differs from the "1d" set by the 1d link, so the first tap on that link
     * still passes its check and reloads the chart.
     */
    String chartTime = "_1d";
    LinearLayout layout;

    private AdControllerNew ad;

    private ProgressDialog det_proDialog = null;
    private LinearLayout chrtImg = null;

    private Resources res;
    private CurrencyJSONResponse currResp;
    String symbl;
    private Drawable chrtDrawable;
    private YChartData yChartData;

    /**
     * Posted after a full load: it fills the quote views (which may replace symbl with the quote's
     * symbol), draws the fetched chart, and closes the dialog last so it stays up until every view
     * is set.
     */
    private Runnable loadResult = new Runnable() {
        public void run() {
            processResult();
            loadChart();
            stopProcessDialog();
        }
    };

    /**
     * Posted after a chart-only load; the quote views keep their previous values.
     */
    private Runnable loadChartResult = new Runnable() {

        @Override
        public void run() {
            loadChart();
            stopProcessDialog();
        }
    };
    /**
     * Stays null until initialize assigns it, and initialize runs only when the intent carries a
     * pair.
     */
    private Runnable loadCurrData;
    /**
     * Runs on a worker thread, so the network fetch stays off the UI thread and only the drawing
     * is posted back.
     */
    private Runnable fetchChart = new Runnable() {
        public void run() {
            fetchChart();
            runOnUiThread(loadChartResult);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProcessDialog();
        Intent intent = getIntent();
        if (intent != null) {
            this.symbl = intent.getStringExtra("currPair");
            if (this.symbl != null) {
                // The quoted form is what the data fetch and the inverse helper receive, while
                // symbl keeps the bare pair for chart requests and the full-chart screen.
                this.currString = "'" + this.symbl + "'";
                initialize();
            }

        }
    }

    public void initialize() {
        setContentView(R.layout.currency_details);
        this.res = getResources();
        this.isGoogPlay = getResources().getBoolean(R.bool.is_goog_play);
        Log.d("CurrencyDetails", "isGPly:" + isGoogPlay + "|amz_id:" + getString(R.string.adid_amz_apkey));
        layout = findViewById(R.id.ad);

        String remoteDetailId = RemoteConfigUtil.getDetailId();
        String detailId = getString(R.string.adid_currdetails);
        // A non-empty ad id from remote config replaces the one from resources.
        if (!Util.isNullOrEmpty(remoteDetailId))
            detailId = remoteDetailId;
        Log.d("RemoteConfig", "detail_id: " + detailId);
        // Ads are created only when the layout has the ad container and remote config enables ads;
        // otherwise ad stays null, and every lifecycle call checks for that.
        if (layout != null && RemoteConfigUtil.isAd()) {
            this.ad = new AdControllerNew(this, detailId, null, layout, false);
            this.ad.loadAd();
        }
        chrtImg = findViewById(R.id.detChartImg);
        if (chrtImg != null) {
            chrtImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullChart(v);
                }
            });
        }
        loadCurrData = new Runnable() {
            public void run() {
                loadCurrDataFromWeb();
            }
        };
        // The first load fetches both the quote and the chart.
        loadCurrencyDetails(THREAD_ALL_DETAILS);
        final TextView chrt1dTv = findViewById(R.id.chartLink1d);
        final TextView chrt5dTv = findViewById(R.id.chartLink5d);
        chrt1dTv.setTextColor(Color.GRAY);
        chrt1dTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"1d".equals(chartTime)) {
                    chartTime = "1d";
                    chrt1dTv.setTextColor(Color.GRAY);
                    chrt5dTv.setTextColor(Color.WHITE);
                    loadCurrencyDetails(THREAD_CHART_DETAILS);
                }
            }

        });
        chrt5dTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each range link reloads only when the range actually changes, and it greys out
                // whichever link is now selected.
                if (!"_5d".equals(chartTime)) {
                    chartTime = "_5d";
                    chrt1dTv.setTextColor(Color.WHITE);
                    chrt5dTv.setTextColor(Color.GRAY);
                    loadCurrencyDetails(THREAD_CHART_DETAILS);
                }
            }
        });

        TextView refreshBtn = findViewById(R.id.detRefreshBtn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currString != null && currString.trim().length() > 0) {
                    loadCurrencyDetails(THREAD_ALL_DETAILS);
                }
            }
        });

        TextView detInverseBtn = findViewById(R.id.detInverseBtn);
        detInverseBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currString != null && currString.trim().length() > 0) {
                    currString = mdr.currencycommons.Util.inverseCurrencies(currString);
                    // Removes the first and last characters, the wrapping quotes, so symbl matches
                    // the inverted pair for chart requests.
                    symbl = currString.substring(1, currString.length() - 1);
                    loadCurrencyDetails(THREAD_ALL_DETAILS);
                }
            }
        });


        TextView detExitBtn = findViewById(R.id.detExitBtn);
        detExitBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CurrencyDetails.this.finish();
            }
        });
    }

    public void clickUpgrade(View v) {
        fullChart(v);
    }

    private void loadCurrencyDetails(String threadName) {
        showProcessDialog();
        boolean isOnline = mdr.currencycommons.Util.isOnline(this);
        // No thread starts for an empty pair or when offline. The dialog is closed first, and the
        // error dialog appears only in the offline case.
        if (currString == null || currString.trim().length() == 0 || !isOnline) {
            stopProcessDialog();
            if (!isOnline) {
                mdr.currencycommons.Util.showErrorDialog(null, CurrencyDetails.this);
            }
            return;
        }
        // Any name other than THREAD_ALL_DETAILS runs the chart-only path.
        Runnable runnable = THREAD_ALL_DETAILS.equals(threadName) ? loadCurrData : fetchChart;
        Thread thread = new Thread(null, runnable, threadName);
        thread.start();
    }

    private void loadCurrDataFromWeb() {
        // The chart fetch that follows still uses the current symbl, because processResult, which
        // may replace it with the quote's symbol, runs later on the UI thread.
        currResp = mdr.currencycommons.Util.getCurrencyDataFromWeb(currString, StaticData.getD_source());
        fetchChart();
        runOnUiThread(loadResult);
    }

    private void processResult() {
        // Only the first quote is shown. With no response or an empty list, the views keep what
        // they already showed.
        if (currResp != null && currResp.getQuotes() != null) {
            ArrayList<CurrencyQuote> quoteResults = currResp.getQuotes();
            if (quoteResults.size() > 0) {
                CurrencyQuote quote = quoteResults.get(0);
                symbl = quote.getSymbol();

                String[] divisions = mdr.currencycommons.Util.divideSymbol(symbl);
                TextView symbolTxt = findViewById(R.id.detSymbls);
                ImageView detFrmImg = findViewById(R.id.detFrmImg);
                ImageView detToImg = findViewById(R.id.detToImg);
                // The pair is shown as from/to with a flag for each side only when the split gives
                // at least two parts; otherwise the raw symbol is shown and the flags are left
                // unchanged.
                if (divisions != null && divisions.length > 1) {

                    symbolTxt.setText(divisions[0] + "/" + divisions[1]);
                    detFrmImg.setImageDrawable(ImageUtil.getDrawable(res, divisions[0]));
                    detToImg.setImageDrawable(ImageUtil.getDrawable(res, divisions[1]));
                } else {
                    symbolTxt.setText(symbl);
                }

                TextView priceTxt = findViewById(R.id.detQuote);
                priceTxt.setText(quote.getLastTradePriceOnly());

                TextView askTxt = findViewById(R.id.detAsk);
                askTxt.setText(quote.getAsk());
                askTxt.setTextColor(Color.GREEN);

                TextView bidTxt = findViewById(R.id.detBid);
                bidTxt.setText(quote.getBid());
                bidTxt.setTextColor(Color.GREEN);
                // Ask and bid start green each time and turn red only for a negative quote, so a
                // refresh that moves from negative back to positive restores green.
                if (quote.isNegative()) {
                    askTxt.setTextColor(Color.RED);
                    bidTxt.setTextColor(Color.RED);
                }
            }
        }
    }

    private void fetchChart() {
        // A chart image is tried first; the chart data is fetched only when no image comes back.
        chrtDrawable = Util.loadCurrencyImageFromWeb(chartTime, symbl, StaticData.getD_source());
        if (chrtDrawable == null) {
            yChartData = YChartService.getYChartData(symbl, chartTime);
        }
    }

    private void loadChart() {

        // The image wins whenever it exists, even if yChartData still holds data from an earlier
        // load.
        if (chrtDrawable != null) {
            chrtImg.removeAllViews();
            ImageView detImg = new ImageView(this);
            detImg.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            // setBackground is not available before API 16. On older platforms the call throws
            // NoSuchMethodError, and the deprecated setter is used instead.
            try {
                detImg.setBackground(chrtDrawable);
            } catch (NoSuchMethodError ex) {
                detImg.setBackgroundDrawable(chrtDrawable);
            }
            chrtImg.addView(detImg);
        } else {
            // With neither an image nor chart data, the container is left empty rather than
            // showing a stale chart.
            chrtImg.removeAllViews();
            if (yChartData != null) {
                View view = YChartService.generateYChart(yChartData, this);
                if (view != null) {
                    chrtImg.addView(view);
                }
            }
        }
    }

    private void showProcessDialog() {
        // Opens a new dialog only when none is showing, so nested calls such as onCreate followed
        // by loadCurrencyDetails leave one dialog on screen.
        if (det_proDialog == null || !det_proDialog.isShowing()) {
            det_proDialog = ProgressDialog.show(this, "", "Loading details...", true);
        }
    }

    private void displayToast(int msgId, Object... msgObjs) {
        String message;
        // A call with no extra arguments passes an empty, non-null array, so it goes through
        // String.format with nothing to substitute.
        if (msgObjs != null) {
            String msg = getResources().getString(msgId);
            message = String.format(msg, msgObjs);
        } else {
            message = getResources().getString(msgId);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the bare symbol, plus a display name split as from/to when the pair divides into
     * exactly two parts; otherwise both extras carry the same symbol.
     */
    public void fullChart(View v) {
        Intent intent = new Intent(this, Chart.class);
        intent.putExtra("stk_symbol", this.symbl);
        String stk_name = this.symbl;
        String[] divisions = mdr.currencycommons.Util.divideSymbol(stk_name);
        if (divisions != null && divisions.length == 2) {
            stk_name = divisions[0] + "/" + divisions[1];
        }
        intent.putExtra("stk_name", stk_name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void stopProcessDialog() {
        // Any exception from dismissing is ignored, so callers such as onDestroy continue to their
        // remaining steps.
        try {
            if (det_proDialog != null && det_proDialog.isShowing()) {
                det_proDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
        stopProcessDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes, mirroring the
        // order of the lifecycle.
        if (ad != null) {
            ad.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null) {
            ad.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ad != null) {
            ad.start();
        }
    }

    @Override
    public void onStop() {
        if (ad != null) {
            ad.stop();
        }
        super.onStop();
    }
}
