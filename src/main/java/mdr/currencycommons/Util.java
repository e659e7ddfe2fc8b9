/*
 * Gathers static helpers for a currency app: fetching quotes, building and reversing quoted symbol
 * lists, formatting conversion results, showing error, web and upgrade dialogs, opening store
 * links, and saving the chosen currency pair. getCurrencyDataFromWeb tries
 * getCurrencyDataFromYQuote first, and that method fills symbols its source lacks from
 * getCurrencyDataFromNewG, which parses through parseCurrNewGData. The web entry falls back wholly
 * to NewG when YQuote yields nothing. The chart URL map is built once in a static block and shared
 * by every caller.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mdr.marketspro.GUtil;
import mdr.marketspro.Stock;
import mdr.marketspro.gnew.GNewUtil;
import mdr.stock.commons.yquote.YQuoteResponse;
import mdr.stocks.common.CIDValueStore;
import mdr.util.HTTPUtil;

public class Util {
	/**
	 * Opened by the OK button of showWebDialog.
	 */
	static public final String WEB_URL = "http://fxnotes.example";
	static final String CURRENCY_CSV_URL = "http://download.finance.yahoo.com/d?f=snabl1&s=";
	public static final String PKG_CURR = "mdr.currency";
	/**
	 * Store package opened by the upgrade dialog's button.
	 */
	public static final String PKG_CURR_PRO = "mdr.currencypro";
	static final String CURRENCY_QUERY =
			"select Symbol,Name,LastTradePriceOnly,Ask,Bid from yahoo.finance.quotes where symbol in (#C#)";
	static final String URL_PART = "http://query.yahooapis.com/v1/public/yql?format=json&env=datatables.org%2Falltables.env&q=";
	static final String  CHARTURL_PREFIX = "https://chart.finance.yahoo.com/z";
	static final String  CHART_URL_1D = CHARTURL_PREFIX + "?t=1d&s=";
	static final String  CHART_URL_1M = CHARTURL_PREFIX + "?t=1m&s=";
	static final String  CHART_URL_3M = CHARTURL_PREFIX + "?t=3m&s=";
	static final String  CHART_URL_1Y = CHARTURL_PREFIX + "?t=1y&s=";
	static final String  CHART_URL_5Y = CHARTURL_PREFIX + "?t=5y&s=";
	static final String  CHART_URL_MY = CHARTURL_PREFIX + "?t=my&s=";
	static final String  CHART_URL_5D = CHARTURL_PREFIX + "?t=5d&s=";
	static final String  CHART_URL_5D_ = "https://chart.finance.yahoo.com/v?&width=300&height=180&s=";
	static final String  CHART_URL_1D_ = "https://chart.finance.yahoo.com/t?&width=300&height=180&s=";
	/**
	 * Maps chart range keys to URL prefixes; every value ends with "s=" so a symbol can follow.
	 */
	public static Map<String,String> chartUrlMap;
	private static final String PREF_KEY_CC_FROM_CURR = "pref_key_cc_from_curr";
	private static final String PREF_KEY_CC_TO_CURR = "pref_key_cc_to_curr";

	static{
		// The '_1d'/'1d' keys share one fixed-size URL, and '_5d'/'5d' share another, while 'max'
		// maps to the 't=my' prefix.
		chartUrlMap = new HashMap<String, String>();
		chartUrlMap.put("_1d", CHART_URL_1D_);
		chartUrlMap.put("_5d", CHART_URL_5D_);
		chartUrlMap.put("1d", CHART_URL_1D_);
		chartUrlMap.put("5d", CHART_URL_5D_);
		chartUrlMap.put("1m", CHART_URL_1M);
		chartUrlMap.put("3m", CHART_URL_3M);
		chartUrlMap.put("1y",CHART_URL_1Y);
		chartUrlMap.put("5y", CHART_URL_5Y);
		chartUrlMap.put("max", CHART_URL_MY);
	}


	static final String IMAGE_URL = "http://www.xe.com/xebranding/gen/flags/small/";

	/**
	 * Needs a trimmed key of at least two characters, else returns null. Tries YQuote first and,
	 * if that gives null or no quotes, asks NewG for the same key as a whole.
	 */
	public static CurrencyJSONResponse getCurrencyDataFromWeb(String key,String priceCurencyCode){
		CurrencyJSONResponse resp = null;
		if(key.trim().length() >= 2){
			key.substring(1, key.length()-1).replace("','", "+");
			resp = getCurrencyDataFromYQuote(key);
			if(resp==null || resp.getQuotes()==null || resp.getQuotes().size()==0){
				resp = Util.getCurrencyDataFromNewG(key);
			}
		}
		return resp;
	}

	/**
	 * Returns null when the YQuote call yields no response or no results; otherwise it returns a
	 * response even if every quote was dropped. Quotes come out in the order their symbols appear
	 * in symString, and a symbol with no quote from either source is left out.
	 */
	public static CurrencyJSONResponse getCurrencyDataFromYQuote(String symString) {
		final YQuoteResponse yQuoteResponse = mdr.stock.commons.Util.getYQuoteResponse(symString,null);
		CurrencyJSONResponse currResponse = null;
		if(yQuoteResponse!=null && yQuoteResponse.getQuoteResponse()!=null){
			final ArrayList<mdr.stock.commons.yquote.Result> resultsList= yQuoteResponse.getQuoteResponse().getResult();
			if(resultsList !=null && resultsList.size() > 0){
				ArrayList<CurrencyQuote> quotes = new ArrayList<CurrencyQuote>();
				final Map<String, CurrencyQuote> currQuoteMap = new HashMap<String, CurrencyQuote>();
				for(mdr.stock.commons.yquote.Result r : resultsList){
					String symbol = r.getSymbol();
					// Five-character symbols get a USD base, e.g. 'JPY=X' becomes 'USDJPY=X', so
					// they can match a six-letter pair key.
					if(symbol!=null && symbol.length()==5){
						symbol = "USD" + symbol;
					}
					long marketTime = 0l;
					// A missing or unparsable time leaves marketTime at 0, which the check below
					// lets through, so such quotes are kept.
					try{
						marketTime = Long.parseLong(r.getRegularMarketTime().getRaw());
					}catch (Exception e) {}
					// skip quotes whose market time is too old
					if(marketTime != 0 && marketTime<=1483209000l){
						continue;
					}
					final CurrencyQuote quote = new CurrencyQuote(r.getRegularMarketChange().getFmt(),r.getRegularMarketChangePercent().getFmt(),symbol,r.getShortName(),r.getRegularMarketPrice().getRaw());
					// A later result with the same symbol replaces the earlier one.
					currQuoteMap.put(symbol,quote);
				}
				//Load missing quotes from new/G
				String gString = "";
				// Strips the single quotes and splits on commas, e.g. "'EURUSD=X','GBPJPY=X'"
				// gives EURUSD=X and GBPJPY=X; each one not yet in the map is added to gString
				// with a trailing comma.
				String[] symArray = symString.replace("'", "").split(",");
				for(String sym: symArray){
					if(!currQuoteMap.containsKey(sym)){
						gString += sym+",";
					}
				}
				Log.d("GNew","gString: "+gString);
				// Only the missing symbols go to NewG. Its quotes are keyed by their own symbol,
				// so one whose symbol differs from the requested form is stored but never picked
				// up by the final loop.
				if(!mdr.stock.commons.Util.isNullOrEmpty(gString)){
					final CurrencyJSONResponse gResp = Util.getCurrencyDataFromNewG(gString);
					if(gResp!=null && gResp.getQuotes()!=null){
						for(CurrencyQuote cq : gResp.getQuotes()){
							currQuoteMap.put(cq.getSymbol(), cq);
						}
					}
				}
				// Rebuilds the list in request order; a symbol repeated in symString is added once
				// per occurrence.
				for(String sym: symArray){
					if(currQuoteMap.containsKey(sym)){
						quotes.add(currQuoteMap.get(sym));
					}
				}


				currResponse = new CurrencyJSONResponse(quotes);
			}
		}
		return currResponse;
	}

	/**
	 * Returns null when NewG gives an empty result, when the parse finds no quotes, or when any
	 * exception occurs; the exception is only logged.
	 */
	public static CurrencyJSONResponse getCurrencyDataFromNewG(String key) {
		CurrencyJSONResponse jr = null;
		try{
			final String result = GNewUtil.fetchCurrResultWebGNew(key);
			if(!mdr.stock.commons.Util.isNullOrEmpty(result)){
				ArrayList<CurrencyQuote> quotes = parseCurrNewGData(result);
				if(quotes!=null && quotes.size()>0){
					jr = new CurrencyJSONResponse(quotes);
				}
			}
		}catch(Exception e){
			Log.d("GNew", "Exception getting gnew curr data", e);
		}
		return jr;
	}

	/**
	 * Returns null if parsing fails before the list is created or the array is empty. A failure
	 * after that returns the quotes already gathered, since the catch only logs.
	 */
	private static ArrayList<CurrencyQuote> parseCurrNewGData(String result) {
		ArrayList<CurrencyQuote> qList= null;
		try {
			String json = result;
			// Drops the four-character ")]}'" prefix so Gson can parse the rest as a JSON object.
			if (json.startsWith(")]}'")) {
				json = json.substring(4);
			}
			Gson gson = new Gson();
			JsonObject resp = gson.fromJson(json, JsonObject.class);
			// Takes the first element of PriceUpdate as the array of price entries; in each entry,
			// element 1 and then its element 0 hold the stats array.
			JsonArray priceQuoteArr = resp.getAsJsonArray("PriceUpdate").get(0).getAsJsonArray();
			Log.d("GNew", "ar:"+priceQuoteArr+"-size"+priceQuoteArr.size());
			if (priceQuoteArr!=null && priceQuoteArr.size()>0) {
				qList = new ArrayList<CurrencyQuote>();
				for(int i=0;i<priceQuoteArr.size();i++){
					JsonArray stkArray = priceQuoteArr.get(i).getAsJsonArray();
					JsonArray stats = stkArray.get(1).getAsJsonArray().get(0).getAsJsonArray();
					// Indexes 1, 4, 5, 6 and 8 are read, so entries with fewer than nine stats are
					// skipped.
					if(stats.size()>8){
						String iden = stats.get(1).getAsString();
						String rate = stats.get(4).getAsString();
						String change = stats.get(5).getAsString();
						String percentChange = stats.get(6).getAsString();
						String time = stats.get(8).getAsString();
						Log.d("GNew", "cc"+iden+"-"+rate+"-"+change+"("+percentChange+")-"+time);
						if(iden!=null){
							// Builds the symbol from the identifier, e.g. 'eur / usd' becomes
							// 'eur/usd', then 'eurusd=X', then 'EURUSD=X'; the spaceless
							// identifier is kept as the name.
							iden = iden.replace(" ", "").trim();
							String sym = iden.replace("/", "");
							sym += "=X";
							CurrencyQuote cQuote = new CurrencyQuote(change, percentChange, sym.toUpperCase(), iden, rate);
							qList.add(cQuote);
						}
					}
				}
			}
		}catch (Exception e) {
			Log.e("GNew", "Error Parsing Json", e);
		}
		return qList;
	}

	private static CurrencyJSONResponse parseCSVData(String str) {
		CurrencyJSONResponse resp = null;
		// Expects fields in groups of five: symbol, name, ask, bid, rate. For example, 10 fields
		// give 2 quotes, and 12 fields also give 2, because extra fields are ignored.
		final String arrayStr = str.replace("\\", "").replace("\"", "");
		// The split runs on text already stripped of backslashes and double quotes, so quoted
		// fields lose their quotes.
		final String[] data = arrayStr.split(",");
		// Fewer than five fields give null.
		if(data!=null && data.length>4){
			ArrayList<CurrencyQuote> quotes = new ArrayList<CurrencyQuote>();
			final int total = data.length;
			final int len = (total/5);
			Log.d("","len:"+len+"|total:"+total);
			Log.d("","array:"+data);
			for(int i=0;i<len;i++){
				final int offset = i*5;
				String symbol = data[offset];
				String name = data[offset + 1];
				String ask = data[offset + 2];
				String bid = data[offset + 3];
				String rate = data[offset + 4];
				CurrencyQuote cQuote = new CurrencyQuote(ask, bid,symbol,name,rate);
				quotes.add(cQuote);
			}
			resp = new CurrencyJSONResponse(quotes);
		}
		return resp;
	}
	
	/**
	 * Joins the response lines with a comma after each, e.g. lines 'a' and 'b' give 'a,b,'.
	 * Returns null when the stream is null or reading throws; the exception is logged.
	 */
	public static String getStringFromWeb(String get_url) {
		String resp = null;
		try{
			Log.i("getStringFromWeb", "url:"+get_url);
			InputStream stream = HTTPUtil.retrieveStream(get_url);
			if(stream!=null){
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder sb = new StringBuilder();
 
                String line = null;
                while ((line = reader.readLine()) != null) {
                        sb.append(line+",");
                }
				resp = sb.toString();
			}
		}catch (Exception e) {
			Log.i("getStringFromWeb", "exception:",e);
		}
		return resp;
	}

	/**
	 * Splits a six-letter pair with a slash, e.g. 'EURUSD' gives 'EUR/USD'; null or any other
	 * length gives an empty string.
	 */
	public static String formatStr(String string) {
		String resp = null;
		if(string!=null && string.length()==6){
			resp = string.substring(0, 3) + "/" + string.substring(3);
		}else{
			resp = "";
		}
		return resp;
	}

	/**
	 * Takes an eight-character symbol such as 'EURUSD=X' and returns its two codes, 'EUR' and
	 * 'USD'; null or any other length gives null.
	 */
	public static String[] divideSymbol(String symbol){
		String[] syms = null;
		if(symbol!=null && symbol.length()==8){
			syms = new String[]{symbol.substring(0,3),symbol.substring(3,6)};
		}
		return syms;
	}

	/**
	 * Expects a quoted, comma-joined list and swaps base and quote in each pair, e.g.
	 * "'EURUSD=X','GBPJPY=X'" becomes "'USDEUR=X','JPYGBP=X'". Null input, input shorter than two
	 * characters, or a pair shorter than three characters throws.
	 */
	public static String inverseCurrencies(String symbolString) {
		String input = symbolString.substring(1, symbolString.length() - 1);
		String out = "";
		String[] syms = input.replace("=X","").split("','");
		for(int i=0;i<syms.length;i++){
			String curr1 = syms[i].substring(3);
			String curr2 = syms[i].substring(0, 3);
			out += "'"+curr1+curr2+"=X',";
		}
		// Drops the trailing comma left by the loop.
		if(out.endsWith(",")){
			out = out.substring(0,out.length()-1);
		}
		return out;
	}

	/**
	 * Multiplies amount by rate after trimming and removing commas, e.g. '1,000' and '0.9' give
	 * '900.00'. An amount of exactly '1' gets four decimals, so '1' and '0.91234' give '0.9123',
	 * while '1.0' still gets two. Null or unparsable input gives an empty string.
	 */
	public static String getCCResult(String fAmt, String rate) {
		if(fAmt!=null && rate!=null){
			try {
				fAmt = fAmt.trim().replaceAll(",", "");
				rate = rate.trim().replaceAll(",", "");
				double f = Double.parseDouble(fAmt) * Double.parseDouble(rate);
				if(!"1".equals(fAmt)){
					return String.format("%.2f", f);
				}else{
					return String.format("%.4f", f);
				}
			} catch (Exception e) {
			}
		}
		return "";
	}
	
	/**
	 * Multiplies the two values as floats and formats the product to four decimals. Null input
	 * returns enteredValue unchanged; a parse failure returns it trimmed and without commas.
	 */
	public static String getHCResult(String nativeCurrentValue, String enteredValue) {
		String result = enteredValue;
		if(nativeCurrentValue!=null && enteredValue!=null){
			try {
				nativeCurrentValue = nativeCurrentValue.trim().replaceAll(",", "");
				enteredValue = enteredValue.trim().replaceAll(",", "");
				float f = Float.parseFloat(nativeCurrentValue) * Float.parseFloat(enteredValue);
				result = String.format("%.4f", f);
			} catch (Exception e) {
				result = enteredValue;
			}
		}
		return result;
	}
	
	/**
	 * Reformats a number to four decimals after trimming and removing commas, e.g. '1,234.5' gives
	 * '1234.5000'. Null is returned as is, and unparsable text comes back trimmed and without
	 * commas.
	 */
	public static String getFormattedCurrency(String enteredValue) {
		String result = enteredValue;
		if(enteredValue!=null){
			try {
				enteredValue = enteredValue.trim().replaceAll(",", "");
				float f = Float.parseFloat(enteredValue);
				result = String.format("%.4f", f);
			} catch (Exception e) {
				result = enteredValue;
			}
		}
		return result;
	}

	/**
	 * Uses a connection error text when mesg is null. Pressing OK finishes the given activity, so
	 * the screen that raised the error closes.
	 */
	public static void showErrorDialog(String mesg,final Activity currentActivity) {
		if(mesg==null){
			mesg = "Error in connection. Please check your internet connection!!";
		}
		AlertDialog alertDialog = new AlertDialog.Builder(
				currentActivity).create();

		// Setting Dialog Title
		alertDialog.setTitle("Error");

		// Setting Dialog Message
		alertDialog.setMessage(mesg);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentActivity.finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	public static boolean isOnline(final Activity currentActivity) {
		Log.d("",currentActivity.getPackageName()+"Network:########TRUE#####");
		return true;
	}

	/**
	 * Builds both directions of each pair against mainSymbol, e.g. 'USD' with EUR and GBP gives
	 * "'USDEUR=X','USDGBP=X','EURUSD=X','GBPUSD=X'". Returns null for a null main symbol or a null
	 * or empty array.
	 */
	public static String formHomeCurrString(String mainSymbol,String[] coSymbols){
		String symHome1  = "";
		String symHome2 = "";
		if(mainSymbol!=null && coSymbols!=null && coSymbols.length >0){
			for(int i=0;i<coSymbols.length;i++){
				if(i>0){
					symHome1 += ",";
					symHome2 += ",";
				}
				symHome1 += "'" + mainSymbol + coSymbols[i] + "=X'";
				symHome2 += "'" + coSymbols[i] + mainSymbol + "=X'";
			}
			return symHome1+","+symHome2;
		}else{
			return null;
		}
	}
	
	/**
	 * Builds the same two lists as formHomeCurrString but returns them separately: the main-first
	 * pairs then the reversed pairs when direction is true, and the other order when it is false.
	 */
	public static String[] formHomeCurrStringArray(String mainSymbol,String[] coSymbols, boolean direction){
		String symHome1  = "";
		String symHome2 = "";
		if(mainSymbol!=null && coSymbols!=null && coSymbols.length >0){
			for(int i=0;i<coSymbols.length;i++){
				if(i>0){
					symHome1 += ",";
					symHome2 += ",";
				}
				symHome1 += "'" + mainSymbol + coSymbols[i] + "=X'";
				symHome2 += "'" + coSymbols[i] + mainSymbol + "=X'";
			}
			if(direction){
				return new String[]{symHome1,symHome2};
			}else{
				return new String[]{symHome2,symHome1};
			}
		}else{
			return null;
		}
	}

	/**
	 * OK opens WEB_URL through goToUri; Cancel has an empty listener, so the dialog just closes.
	 */
	public static void showWebDialog(final Activity currentActivity) {
		final Resources res = currentActivity.getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(
				currentActivity).create();

		// Setting Dialog Title
		alertDialog.setTitle(res.getString(R.string.dialogtitle_web));

		// Setting Dialog Message
		alertDialog.setMessage(res.getString(R.string.dialogtext_web));

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToUri(currentActivity,WEB_URL);
			}
		});

		// Setting Cancel Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	public static void showUpgradeDialog(final Activity currentActivity,int count) {
		final AlertDialog alertDialog = getUpgradeDialog(currentActivity,count);
		if(alertDialog!=null){
			alertDialog.show();
		}
	}

	/**
	 * A positive count shows the short upgrade text; zero or less joins the two longer texts with
	 * a newline. Any exception is logged and whatever was built is returned, which is null if
	 * creating the dialog failed, hence the null check in showUpgradeDialog.
	 */
	public static AlertDialog getUpgradeDialog(final Activity currentActivity,int count) {
		AlertDialog alertDialog = null;
		try {
			final Resources res = currentActivity.getResources();
			alertDialog = new AlertDialog.Builder(
					currentActivity).create();

			// Setting Dialog Title
			alertDialog.setTitle(res.getString(R.string.dialogtitle_upgrade));

			// Setting Dialog Message
			if(count > 0){
				alertDialog.setMessage(res.getString(R.string.dialogtext_upgrade));
			}else{
				String mesg = res.getString(R.string.dialogtext_upgrade_more)
						+"\n"+res.getString(R.string.dialogtext_upgrade_more2);
				alertDialog.setMessage(mesg);
			}

			// Setting OK Button
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Upgrade!!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToApp(PKG_CURR_PRO, currentActivity);
				}
			});

			// Setting Cancel Button
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} catch (Exception e) {
			Log.e("getUpgradeDialog", "Exception :",e);
		}


		return alertDialog;
	}

	/**
	 * Opens the store app's market URI. If starting it throws, for instance when no app handles
	 * that scheme, it retries with the web store address.
	 */
	public static void goToApp(String appPackage,final Activity currentActivity) {
		String addr = "market://details?id=" + appPackage;
		Log.v("gotoApp:", "****"+addr);
		try{
			goToUri(currentActivity, addr);
		}catch(Exception e){
			goToUri(currentActivity, "http://market.android.com/details?id=" + appPackage);
		}
	}

	/**
	 * startActivity throws when no activity can handle the URI; goToApp relies on that to fall
	 * back.
	 */
	public static void goToUri(final Activity currentActivity, String addr) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
		currentActivity.startActivity(intent);
	}

	/**
	 * Strips quotes and '=X' and prefixes each code, e.g. "'EURUSD=X'" becomes 'CURRENCY:EURUSD,',
	 * then maps that string through CIDValueStore and fetches data with GUtil. Each returned stock
	 * becomes a quote with its price in the first, second and last constructor slots and its id
	 * plus '=X' as symbol. Returns null for null input or when no data comes back.
	 */
	public static CurrencyJSONResponse getCurrencyDataFromG(String symbolstring) {
		CurrencyJSONResponse resp = null;
		if(symbolstring!=null){
			String[] symbols = symbolstring.replace("'","").replace("=X","").split(",");
			if(symbols!=null && symbols.length>0){
				StringBuilder sb = new StringBuilder("");
				for(int i=0;i<symbols.length;i++){
					sb.append("CURRENCY:");
					sb.append(symbols[i]);
					sb.append(",");
				}
				String cidString = CIDValueStore.getInstance().getCIDValueCurrency(sb.toString());
				Log.d("getCurrencyDataFromG", "currStr:"+sb + "|cidstr:"+cidString);
				ArrayList<Stock> sdata = GUtil.getGStockData(cidString);
				if(sdata !=null && !sdata.isEmpty()){
					ArrayList<CurrencyQuote> qList = new ArrayList<CurrencyQuote>();
					for(Stock s: sdata){
						CurrencyQuote q = new CurrencyQuote(s.getPrice(), s.getPrice(), s.getStkId()+"=X", s.getStkId(), s.getPrice());
						qList.add(q);
					}
					if(!qList.isEmpty()){
						resp = new CurrencyJSONResponse(qList);
					}
				}
			}
		}
		Log.d("CurrencyResp", "resp:"+resp);
		return resp;
	}
	
	
	/**
	 * Saves both codes, trimmed, in this activity's private preferences; nothing is written if any
	 * argument is null. commit writes synchronously, so the values are stored before it returns.
	 */
	public static void storeCCCurrencies(final Activity currentActivity, String cFromString, String cToString) {
		if(currentActivity!=null && cFromString!=null && cToString!=null){
			SharedPreferences prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREF_KEY_CC_FROM_CURR, cFromString.trim());
			editor.putString(PREF_KEY_CC_TO_CURR, cToString.trim());
			editor.commit();
		}
	}
	
	/**
	 * Returns defaultCurr until storeCCCurrencies has run for the same activity class, since
	 * getPreferences keeps a separate file per activity.
	 */
	public static String getCCFromCurrFromStore(final Activity currentActivity, String defaultCurr) {
		SharedPreferences prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);
		return prefs.getString(PREF_KEY_CC_FROM_CURR, defaultCurr);
	}
	
	public static String getCCToCurrFromStore(final Activity currentActivity, String defaultCurr) {
		SharedPreferences prefs = currentActivity.getPreferences(Context.MODE_PRIVATE);
		return prefs.getString(PREF_KEY_CC_TO_CURR, defaultCurr);
	}
	
	
}
