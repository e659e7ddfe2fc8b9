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
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mdr.marketspro.GUtil;
import mdr.marketspro.Stock;
import mdr.stock.commons.yquote.YQuoteHelper;
import mdr.stock.commons.yquote.YQuoteResponse;
import mdr.util.HTTPUtil;
import mdr.util.YCookieManager;

public class Util {
	/**
	 * The symbol list is appended to this URL, followed by &crumb=.
	 */
	static final String YQUOTE_URL = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&symbols=";
	static final String G_CHART_URL = "https://www.google.com/finance/getchart?i=300&";
	static final String DETAILS_QUERY_TMPL = "select%20*%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(#C#)";
	// chart time -> G chart period
	static Map<String,String> gChartPeriods;
	// G exchange -> suffix of its Y symbols
	static Map<String,String> yMarketSuffix;

	static{
		gChartPeriods = new HashMap<String, String>();
		gChartPeriods.put("1d", "1d");
		gChartPeriods.put("5d", "5d");
		gChartPeriods.put("1m", "1M");
		gChartPeriods.put("3m", "3M");
		gChartPeriods.put("1y", "1Y");
		gChartPeriods.put("5y", "5Y");
		// "max" is charted as 40 years.
		gChartPeriods.put("max", "40Y");

		yMarketSuffix = new HashMap<String, String>();
		// US exchanges take no suffix, so NASDAQ:AAPL becomes AAPL.
		for(String exch : new String[]{"NASDAQ", "NYSE", "NYSEARCA", "NYSEAMERICAN", "NYSEMKT", "MUTF"}){
			yMarketSuffix.put(exch, "");
		}
		yMarketSuffix.put("LON", ".L");
		yMarketSuffix.put("NSE", ".NS");
		yMarketSuffix.put("BOM", ".BO");
		yMarketSuffix.put("TSE", ".TO");
		yMarketSuffix.put("ASX", ".AX");
		yMarketSuffix.put("ETR", ".DE");
		yMarketSuffix.put("EPA", ".PA");
		yMarketSuffix.put("HKG", ".HK");
		// An exchange missing from this map has no Y code, so its symbols drop out of Y lookups
		// and charts.
		yMarketSuffix.put("TYO", ".T");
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
		// A dialog cannot be shown on a gone or finishing activity, so the message is only logged.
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
		// symbols keeps the plain list for the fallbacks; encoded is its URL form for the quote
		// service, with the separating commas left as they are. For example, ^DJI,EURUSD=X becomes
		// %5EDJI,EURUSD%3DX.
		StringBuilder symbols = new StringBuilder();
		StringBuilder encoded = new StringBuilder();
		// Both kinds of quote are removed and blank entries are skipped, so "'A',,'B'" gives A,B.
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
		// Input made only of quotes and commas gives null without any network call.
		if(symbols.length()==0){
			return null;
		}

		YQuoteResponse resp = null;
		try {
			final String crumb = YCookieManager.INSTANCE.getCrumb();
			// Without a crumb the quote service is skipped and the fallbacks are tried.
			if(!isNullOrEmpty(crumb)){
				final String json = HTTPUtil.getStringFromWeb(YQUOTE_URL + encoded + "&crumb=" + URLEncoder.encode(crumb.trim(), "UTF-8"), null);
				if(json!=null){
					resp = new Gson().fromJson(json, YQuoteResponse.class);
				}
			}else{
				Log.d("Util", "getYQuoteResponse: no crumb");
			}
		} catch (Exception e) {
			// Any failure here, parsing included, only leads on to the fallbacks.
			Log.d("Util", "getYQuoteResponse: quote service failed", e);
			resp = null;
		}
		// An empty result list counts as no quotes, so it still triggers the fallback.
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
		final String urlPrefix = chartTime!=null ? mdr.currencycommons.Util.chartUrlMap.get(chartTime) : null;
		// An unknown chart time or a blank symbol returns null before any network call.
		if(urlPrefix==null || isNullOrEmpty(symbol)){
			Log.d("Util", "loadCurrencyImageFromWeb: no chart for " + chartTime + "|" + symbol);
			return null;
		}
		try {
			final String url = urlPrefix + URLEncoder.encode(symbol.trim(), "UTF-8");
			Log.d("Util", "loadCurrencyImageFromWeb: " + url + "|source:" + dSource);
			d = imageFromWeb(url);
		} catch (Exception e) {
			Log.d("Util", "loadCurrencyImageFromWeb: failed for " + symbol, e);
			d = null;
		}
		return d;
	}

	private static Drawable imageFromWeb(String url) throws IOException {
		Drawable d = null;
		InputStream stream = HTTPUtil.retrieveStream(url);
		if(stream!=null){
			// The stream is closed even when decoding throws; data that is not an image gives
			// null.
			try {
				Bitmap bmp = BitmapFactory.decodeStream(stream);
				if(bmp!=null){
					d = new BitmapDrawable(Resources.getSystem(), bmp);
				}
			} finally {
				stream.close();
			}
		}
		return d;
	}

	/**
	 * Network call. quotedSymbols is a list like "'AAPL','^DJI'". Gives every quote field the
	 * details screen shows.
	 */
	public static StockJSONResponse getStockDataFromWeb(String quotedSymbols) {
		return getStockDataFromWeb(quotedSymbols, DETAILS_QUERY_TMPL);
	}

	/**
	 * Network call. quotedSymbols is a list like "'AAPL','^DJI'"; the query template's #C# takes
	 * it. The quotes come from the quote service (see getYQuoteResponse), in its order; symbols it
	 * does not know are left out. Nothing found gives an error response.
	 */
	public static StockJSONResponse getStockDataFromWeb(String quotedSymbols, String yqlTemplate) {
		if(isNullOrEmpty(quotedSymbols)){
			return new StockJSONResponse(true);
		}
		Log.d("Util", "getStockDataFromWeb: " + (yqlTemplate != null ? yqlTemplate.replace("#C#", quotedSymbols) : quotedSymbols));
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		YQuoteResponse resp = getYQuoteResponse(quotedSymbols, null);
		if(resp != null){
			for(mdr.stock.commons.yquote.Result r : resp.getQuoteResponse().getResult()){
				// Results without a symbol are dropped. An empty list becomes an error response,
				// so callers never get an empty quote list.
				if(r != null && !isNullOrEmpty(r.getSymbol())){
					quotes.add(toStockQuote(r));
				}
			}
		}
		return quotes.isEmpty() ? new StockJSONResponse(true) : new StockJSONResponse(quotes);
	}

	private static StockQuote toStockQuote(mdr.stock.commons.yquote.Result r) {
		StockQuote q = new StockQuote(r.getSymbol());
		// Uses the short name, else the long name, which may itself be null.
		q.setName(!isNullOrEmpty(r.getShortName()) ? r.getShortName() : r.getLongName());
		q.setLastTradePriceOnly(fmt(r.getRegularMarketPrice()));
		String change = fmt(r.getRegularMarketChange());
		String percent = fmt(r.getRegularMarketChangePercent());
		if(change != null){
			// Raw -1.82 with percent -0.44% gives the change "-1.82 (-0.44%)" and negative true.
			// The sign is read from the raw value, else from the display text.
			q.setChange(percent != null ? change + " (" + percent + ")" : change);
			String raw = r.getRegularMarketChange().getRaw();
			q.setNegative((raw != null ? raw : change).trim().startsWith("-"));
		}
		q.setPreviousClose(fmt(r.getRegularMarketPreviousClose()));
		q.setOpen(fmt(r.getRegularMarketOpen()));
		q.setLo(fmt(r.getRegularMarketDayLow()));
		q.setHi(fmt(r.getRegularMarketDayHigh()));
		// The day's range needs both low and high; otherwise it stays null.
		if(q.getLo() != null && q.getHi() != null){
			q.setDaysRange(q.getLo().trim() + " - " + q.getHi().trim());
		}
		String yearRange = fmt(r.getFiftyTwoWeekRange());
		// Without a ready 52-week range, one is built from low and high, for example "120.5 -
		// 180.3".
		if(yearRange == null && fmt(r.getFiftyTwoWeekLow()) != null && fmt(r.getFiftyTwoWeekHigh()) != null){
			yearRange = fmt(r.getFiftyTwoWeekLow()).trim() + " - " + fmt(r.getFiftyTwoWeekHigh()).trim();
		}
		q.setYearRange(yearRange);
		q.setStockExchange(!isNullOrEmpty(r.getFullExchangeName()) ? r.getFullExchangeName() : r.getExchange());
		// regularMarketTime's raw value is the epoch second of the last trade.
		if(r.getRegularMarketTime() != null){
			try {
				// Seconds times 1000 give the milliseconds Date needs; both formats use the
				// device's time zone.
				Date time = new Date(Long.parseLong(r.getRegularMarketTime().getRaw().trim()) * 1000L);
				q.setLastTradeDate(new SimpleDateFormat("MMM d", Locale.US).format(time));
				q.setLastTradeTime(new SimpleDateFormat("h:mma z", Locale.US).format(time));
			} catch (Exception e) {
				q.setLastTradeTime(r.getRegularMarketTime().getFmt());
			}
		}
		return q;
	}

	/**
	 * The display text, else the raw value; null when neither is there ("null" included, as the
	 * options builder writes a missing number).
	 */
	private static String fmt(mdr.stock.commons.yquote.FormatObject f) {
		if(f == null){
			return null;
		}
		String s = !isNullOrEmpty(f.getFmt()) ? f.getFmt() : f.getRaw();
		// For example, fmt "1.2M" wins over raw "1200000", and a raw "null" gives null.
		return (isNullOrEmpty(s) || "null".equals(s.trim())) ? null : s;
	}

	/**
	 * Network call: the Y chart image of symbol for chartTime (1d 5d 1m 3m 1y 5y max _1d _5d), null
	 * when none loads; a G code like "NASDAQ:MSFT" is charted under its Y code. x is not used.
	 */
	public static Drawable loadImageFromWeb(String chartTime, String symbol, String x) {
		// A G code with no Y market gives a null symbol, and so a null image.
		return loadCurrencyImageFromWeb(chartTime, symbol != null && symbol.contains(":") ? getYCodeforGcode(symbol) : symbol, x);
	}

	/**
	 * Network call: the G chart image of a G symbol like "NASDAQ:AAPL" (the exchange may be left
	 * out) for chartTime (1d 5d 1m 3m 1y 5y max), null when none loads. x is not used.
	 */
	public static Drawable getGChartImage(String chartTime, String symbol, Object x) {
		// Underscored chart times use the plain period, so "_1d" charts as "1d".
		final String period = chartTime != null ? gChartPeriods.get(chartTime.replace("_", "")) : null;
		if(period == null || isNullOrEmpty(symbol)){
			return null;
		}
		Drawable d = null;
		try {
			String sym = symbol.trim();
			// NASDAQ:AAPL gives p=1d&q=AAPL&x=NASDAQ. A bare AAPL or :AAPL gives only q=AAPL,
			// since indexOf of -1 plus one is 0.
			String url = G_CHART_URL + "p=" + period + "&q=" + URLEncoder.encode(sym.substring(sym.indexOf(':') + 1), "UTF-8");
			if(sym.indexOf(':') > 0){
				url += "&x=" + URLEncoder.encode(sym.substring(0, sym.indexOf(':')), "UTF-8");
			}
			d = imageFromWeb(url);
		} catch (Exception e) {
			Log.d("Util", "getGChartImage: failed for " + symbol, e);
		}
		return d;
	}

	/**
	 * A G symbol list like "'NASDAQ:AAPL','LON:VOD'" (or one bare symbol) as Y symbols in the same
	 * quoting, "'AAPL','VOD.L'"; symbols without a Y code are left out. Null when none has one.
	 */
	public static String getYStringForGString(String gSymbol) {
		if(isNullOrEmpty(gSymbol)){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(String part : gSymbol.split(",")){
			String p = part.trim();
			// Each entry keeps its own quote character, so mixed quoting survives the conversion.
			String quote = p.startsWith("'") ? "'" : (p.startsWith("\"") ? "\"" : "");
			String yCode = getYCodeforGcode(p.replace("'", "").replace("\"", ""));
			if(yCode != null){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(quote).append(yCode).append(quote);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * The Y code of a G code: "NASDAQ:AAPL" gives "AAPL", "LON:VOD" "VOD.L", an index
	 * "INDEXDJX:.DJI" "^DJI"; a code without an exchange is kept as it is. Null for a blank code or
	 * an exchange without a Y market.
	 */
	public static String getYCodeforGcode(String gCode) {
		if(isNullOrEmpty(gCode)){
			return null;
		}
		String code = gCode.trim();
		int i = code.indexOf(':');
		if(i < 0){
			return code;
		}
		// The exchange is matched in upper case, so lon:VOD gives VOD.L; the symbol keeps its own
		// case.
		String exch = code.substring(0, i).trim().toUpperCase(Locale.US);
		String sym = code.substring(i + 1).trim();
		// NASDAQ: with nothing after the colon has no Y code.
		if(sym.length() == 0){
			return null;
		}
		// Any exchange starting with INDEX gives a ^ code, with a leading dot of the symbol
		// dropped.
		if(exch.startsWith("INDEX")){
			return "^" + (sym.startsWith(".") ? sym.substring(1) : sym);
		}
		String suffix = yMarketSuffix.get(exch);
		return suffix == null ? null : sym + suffix;
	}

	/**
	 * Network call. gString is a G symbol list like "'NASDAQ:AAPL','INDEXDJX:.DJI'": the quotes of
	 * their Y codes from the quote service, marked isFromNewY and kept under the Y code. x is not
	 * used. Nothing found gives an error response.
	 */
	public static StockJSONResponse getYQuoteDataForGString(String gString, Object x) {
		String yString = getYStringForGString(gString);
		if(yString == null){
			return new StockJSONResponse(true);
		}
		// These quotes carry Y codes as symbols; getGcodeforYcode maps them back to the list's G
		// codes.
		StockJSONResponse resp = getStockDataFromWeb(yString);
		// An error response has no quotes, so only quotes that were found are marked.
		if(resp.getQuotes() != null){
			for(StockQuote q : resp.getQuotes()){
				q.setFromNewY(true);
			}
		}
		return resp;
	}

	/**
	 * The entry of a list like "'NASDAQ:AAPL','LON:VOD'" whose Y code is code (see
	 * getYCodeforGcode), unquoted: "VOD.L" gives "LON:VOD". Null when no entry has it.
	 */
	public static String getGcodeforYcode(String currString, String code) {
		if(currString == null || isNullOrEmpty(code)){
			return null;
		}
		for(String part : currString.split(",")){
			String gCode = part.replace("'", "").replace("\"", "").trim();
			// Matching ignores case and the first matching entry wins; entries without a Y code
			// never match.
			if(code.trim().equalsIgnoreCase(getYCodeforGcode(gCode))){
				return gCode;
			}
		}
		return null;
	}

	/**
	 * Removes every entry equal to code from a list like "'GOOG','IBM'" (quoted or not), keeping
	 * the order and quoting of the others; "'IBM'" does not match inside "'IBMX'".
	 */
	public static String removeStockFromStr(String currString, String code) {
		if(currString == null || code == null){
			return currString;
		}
		// Matching is exact and case-sensitive after the quotes are stripped, so removing ibm
		// leaves 'IBM' in place.
		String bare = code.replace("'", "").replace("\"", "").trim();
		StringBuilder sb = new StringBuilder();
		for(String part : currString.split(",")){
			String p = part.trim();
			// Blank entries are dropped too, and kept entries are trimmed. Removing B from "'A',
			// 'B'" gives "'A'", and removing the only entry gives an empty string.
			if(p.length() == 0 || p.replace("'", "").replace("\"", "").trim().equals(bare)){
				continue;
			}
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(p);
		}
		return sb.toString();
	}

	/**
	 * Network call. context is a list of codes like "'CPODX','NASDAQ:AAPL'"; gives code -> id of
	 * the G info service for the codes it knows, null when the lookup fails.
	 */
	public static HashMap<String,String> getCIDMap(String quotedCodes) {
		if(isNullOrEmpty(quotedCodes)){
			return null;
		}
		ArrayList<String> codes = new ArrayList<String>();
		for(String part : quotedCodes.replace("'", "").replace("\"", "").split(",")){
			if(part.trim().length() > 0){
				codes.add(part.trim());
			}
		}
		ArrayList<Stock> stocks = GUtil.getGStockData(android.text.TextUtils.join(",", codes));
		if(stocks == null){
			return null;
		}
		HashMap<String,String> map = new HashMap<String, String>();
		for(String code : codes){
			// Codes are matched on the ticker after the colon, ignoring case. Two codes sharing a
			// ticker get the id of the first matching stock, and codes without a match are left
			// out.
			String ticker = code.substring(code.indexOf(':') + 1);
			for(Stock s : stocks){
				if(s != null && ticker.equalsIgnoreCase(s.getStk()) && !isNullOrEmpty(s.getStkId())){
					map.put(code, s.getStkId());
					break;
				}
			}
		}
		return map;
	}

	/**
	 * Asks whether to open url in the browser.
	 */
	public static void showWebDialog(final Activity currentActivity, final String url) {
		final Resources res = currentActivity.getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
		alertDialog.setTitle(res.getString(R.string.dialogtitle_web));
		alertDialog.setMessage(res.getString(R.string.dialogtext_web));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.d("Util", "showWebDialog: no browser for " + url);
				}
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Offers the pro app (this package name + "pro"). A count above zero gives the short text.
	 */
	public static void displayUpgradeDialog(final Activity currentActivity, int count) {
		final Resources res = currentActivity.getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
		alertDialog.setTitle(res.getString(R.string.dialogtitle_upgrade));
		if(count > 0){
			alertDialog.setMessage(res.getString(R.string.dialogtext_upgrade));
		}else{
			alertDialog.setMessage(res.getString(R.string.dialogtext_upgrade_more) + "\n" + res.getString(R.string.dialogtext_upgrade_more2));
		}
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Upgrade!!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The pro package is this package name with "pro" appended: a.b gives a.bpro.
				goToApp(currentActivity.getPackageName() + "pro", currentActivity);
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Lets the user pick an app to send text with subject (the e-mail subject).
	 */
	public static void share(String text, String subject, final Activity currentActivity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		// A null title leaves the chooser's default title.
		currentActivity.startActivity(Intent.createChooser(send, null));
	}

	/**
	 * A long toast of the string resId, after "prefix : " when prefix is not null.
	 */
	public static void displayToast(final Activity currentActivity, int resId, String prefix) {
		String msg = currentActivity.getString(resId);
		if(prefix != null){
			msg = prefix + " : " + msg;
		}
		Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG).show();
	}

	public static void storeLongSharedPref(String prefName, final Activity currentActivity, String key, long value) {
		// commit writes synchronously; a null activity stores nothing.
		if(currentActivity!=null){
			SharedPreferences.Editor editor = currentActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * Writes to the activity's own preferences (Activity.getPreferences).
	 */
	public static void storeLongSharedPref(final Activity currentActivity, String key, long value) {
		if(currentActivity!=null){
			// Activity preferences belong to one activity class, so other screens do not see this
			// value.
			SharedPreferences.Editor editor = currentActivity.getPreferences(Context.MODE_PRIVATE).edit();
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

	public static void gotoActivity(final Activity currentActivity, Class<?> activityClass) {
		currentActivity.startActivity(new Intent(currentActivity, activityClass));
	}

	/**
	 * Asks before leaving: Leave finishes the activity, Cancel only closes the dialog.
	 */
	public static void handleBack(final Activity currentActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		// Not cancelable: Back or a touch outside does not close the dialog, only its buttons do.
		builder.setCancelable(false);
		builder.setMessage("Are you sure want to leave current screen?");
		builder.setNeutralButton("Leave", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentActivity.finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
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
