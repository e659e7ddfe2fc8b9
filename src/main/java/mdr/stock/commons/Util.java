package mdr.stock.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mdr.stock.commons.yquote.YQuoteHelper;
import mdr.stock.commons.yquote.YQuoteResponse;
import mdr.util.HTTPUtil;
import mdr.util.YCookieManager;

public class Util {
	static final String YQUOTE_URL = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&symbols=";
	static final String  CHARTURL_PREFIX = "https://chart.finance.yahoo.com/z";
	static final String  CHART_URL_lD = CHARTURL_PREFIX + "?t=1d&s=";
	static final String  CHART_URL_1M = CHARTURL_PREFIX + "?t=1m&s=";
	static final String  CHART_URL_3M = CHARTURL_PREFIX + "?t=3m&s=";
	static final String  CHART_URL_1Y = CHARTURL_PREFIX + "?t=1y&s=";
	static final String  CHART_URL_5Y = CHARTURL_PREFIX + "?t=5y&s=";
	static final String  CHART_URL_MY = CHARTURL_PREFIX + "?t=my&s=";
	static final String  CHART_URL_5D = CHARTURL_PREFIX + "?t=5d&s=";
	static final String  CHART_URL_5D_ = "https://chart.finance.yahoo.com/v?&width=300&height=180&s=";
	static final String  CHART_URL_lD_ = "https://chart.finance.yahoo.com/t?&width=300&height=180&s=";
	static Map<String,String> chartUrlMap;

	static{
		// The "_1d" and "1d" keys, and the "_5d" and "5d" keys, map to the same URLs.
		chartUrlMap = new HashMap<String, String>();
		chartUrlMap.put("_1d", CHART_URL_lD_);
		chartUrlMap.put("_5d", CHART_URL_5D_);
		chartUrlMap.put("1d", CHART_URL_lD_);
		chartUrlMap.put("5d", CHART_URL_5D_);
		chartUrlMap.put("1m", CHART_URL_1M);
		chartUrlMap.put("3m", CHART_URL_3M);
		chartUrlMap.put("1y",CHART_URL_1Y);
		chartUrlMap.put("5y", CHART_URL_5Y);
		chartUrlMap.put("max", CHART_URL_MY);
	}

	/**
	 * Blank (only spaces) counts as empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Not shown yet: callers may add buttons first. OK sits on the neutral button, so a caller's
	 * positive button (e.g. Retry) shows beside it. A null message gives the connection error text.
	 */
	public static AlertDialog getErrorDialog(String mesg, final Activity currentActivity) {
		if(mesg==null){
			mesg = "Error in connection. Please check your internet connection!!";
		}
		AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(mesg);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return alertDialog;
	}

	/**
	 * Nothing is shown when the activity is gone or finishing.
	 */
	public static void showErrorDialog(String mesg, final Activity currentActivity) {
		if(currentActivity==null || currentActivity.isFinishing()){
			Log.d("Util", "showErrorDialog: no activity for " + mesg);
			return;
		}
		getErrorDialog(mesg, currentActivity).show();
	}

	public static boolean isOnline(final Activity currentActivity) {
		return HTTPUtil.isOnline(currentActivity);
	}

	/**
	 * Network call. quotedSymbols is a list like "'EURUSD=X','GBPUSD=X'". The quote service is
	 * asked first (with the crumb); when it gives no quotes, the spark service and then the quote
	 * list page are tried. Returns null when none of them gives quotes. extra is not used.
	 */
	public static YQuoteResponse getYQuoteResponse(String quotedSymbols, Object extra) {
		if(isNullOrEmpty(quotedSymbols)){
			return null;
		}
		StringBuilder symbols = new StringBuilder();
		StringBuilder encoded = new StringBuilder();
		for(String sym : quotedSymbols.replace("'", "").replace("\"", "").split(",")){
			sym = sym.trim();
			if(sym.length()==0){
				continue;
			}
			if(symbols.length()>0){
				symbols.append(",");
				encoded.append(",");
			}
			symbols.append(sym);
			try {
				encoded.append(URLEncoder.encode(sym, "UTF-8"));
			} catch (Exception e) {
				encoded.append(sym);
			}
		}
		if(symbols.length()==0){
			return null;
		}

		YQuoteResponse resp = null;
		try {
			final String crumb = YCookieManager.INSTANCE.getCrumb();
			if(!isNullOrEmpty(crumb)){
				final String json = HTTPUtil.getStringFromWeb(YQUOTE_URL + encoded + "&crumb=" + URLEncoder.encode(crumb.trim(), "UTF-8"), null);
				if(json!=null){
					resp = new Gson().fromJson(json, YQuoteResponse.class);
				}
			}else{
				Log.d("Util", "getYQuoteResponse: no crumb");
			}
		} catch (Exception e) {
			Log.d("Util", "getYQuoteResponse: quote service failed", e);
			resp = null;
		}
		if(!hasQuotes(resp)){
			Log.d("Util", "getYQuoteResponse: trying spark for " + symbols);
			resp = YQuoteHelper.INSTANCE.getYQuoteResponseFromSpark(symbols.toString());
		}
		if(!hasQuotes(resp)){
			Log.d("Util", "getYQuoteResponse: trying html list for " + symbols);
			resp = YQuoteHelper.INSTANCE.getYQuoteResponseFromHtmlList(symbols.toString());
		}
		return hasQuotes(resp) ? resp : null;
	}

	private static boolean hasQuotes(YQuoteResponse resp) {
		return resp!=null && resp.getQuoteResponse()!=null && resp.getQuoteResponse().getResult()!=null
				&& !resp.getQuoteResponse().getResult().isEmpty();
	}

	/**
	 * Network call. symbol is a pair like "EURUSD=X"; chartTime picks the chart URL (1d 5d 1m 3m 1y
	 * 5y max _1d _5d). Returns null for an unknown chart time or when no image loads. dSource is
	 * only logged: both data sources use the same charts.
	 */
	public static Drawable loadCurrencyImageFromWeb(String chartTime, String symbol, String dSource) {
		Drawable d = null;
		final String urlPrefix = chartTime!=null ? chartUrlMap.get(chartTime) : null;
		if(urlPrefix==null || isNullOrEmpty(symbol)){
			Log.d("Util", "loadCurrencyImageFromWeb: no chart for " + chartTime + "|" + symbol);
			return null;
		}
		try {
			final String url = urlPrefix + URLEncoder.encode(symbol.trim(), "UTF-8");
			Log.d("Util", "loadCurrencyImageFromWeb: " + url + "|source:" + dSource);
			InputStream stream = HTTPUtil.retrieveStream(url);
			if(stream!=null){
				try {
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					if(bmp!=null){
						d = new BitmapDrawable(Resources.getSystem(), bmp);
					}
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			Log.d("Util", "loadCurrencyImageFromWeb: failed for " + symbol, e);
			d = null;
		}
		return d;
	}

	public static void storeLongSharedPref(String prefName, final Activity currentActivity, String key, long value) {
		if(currentActivity!=null){
			SharedPreferences.Editor editor = currentActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public static void storeIntSharedPref(String prefName, final Activity currentActivity, String key, int value) {
		if(currentActivity!=null){
			SharedPreferences.Editor editor = currentActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Opens the app's store page; the web page when no app handles the market link.
	 */
	public static void goToApp(String appPackage, final Activity currentActivity) {
		try{
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
		}catch(ActivityNotFoundException e){
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + appPackage)));
		}
	}
}
