package mdr.marketspro;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockQuote;
import mdr.stock.commons.Util;
import mdr.util.HTTPUtil;

/**
 * Quotes from the G info service.
 */
public class GUtil {
	static final String G_INFO_URL = "https://www.google.com/finance/info?client=ig&q=";

	/**
	 * G code -> the code a list stores for it. Such symbols are listed under their stored code
	 * but quoted by the G info service under the G code (StockQuote.isGcode).
	 */
	public static Map<String, String> dow_map = new HashMap<String, String>();
	// G code -> display name: the G info service sends none.
	static final Map<String, String> G_NAMES = new HashMap<String, String>();

	static {
		// Only ".DJI" is mapped, so "^DJI" is the only stored code sent to the G info service.
		dow_map.put(".DJI", "^DJI");
		G_NAMES.put(".DJI", "Dow Jones Industrial Average");
	}

	/**
	 * Network call. quotedSymbols is a list like "'^IXIC','^DJI'". Codes stored for a G code in
	 * dow_map come from the G info service, the others from the quote service (first). Symbols
	 * neither knows are left out; nothing found gives an error response.
	 */
	public static StockJSONResponse getMarketDataFromWeb(String quotedSymbols) {
		if (quotedSymbols == null || quotedSymbols.trim().length() == 0) {
			// Empty input gives an error response, not an empty list.
			return new StockJSONResponse(true);
		}
		StringBuilder yList = new StringBuilder();
		StringBuilder gList = new StringBuilder();
		// Quote marks are dropped, so "'^DJI'" and "^DJI" are read alike.
		for (String part : quotedSymbols.replace("'", "").replace("\"", "").split(",")) {
			String code = part.trim();
			if (code.length() == 0) {
				continue;
			}
			String gCode = null;
			// Matched case-insensitively against the stored codes. If several entries match, the
			// last one seen in map order wins.
			for (Map.Entry<String, String> e : dow_map.entrySet()) {
				if (code.equalsIgnoreCase(e.getValue())) {
					gCode = e.getKey();
				}
			}
			if (gCode != null) {
				gList.append(gList.length() > 0 ? "," : "").append(gCode);
			} else {
				// The codes are quoted again, as the quote service takes them, e.g.
				// "'^IXIC','AAPL'".
				yList.append(yList.length() > 0 ? "," : "").append("'").append(code).append("'");
			}
		}
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		if (yList.length() > 0) {
			StockJSONResponse yResp = Util.getStockDataFromWeb(yList.toString());
			if (yResp.getQuotes() != null) {
				quotes.addAll(yResp.getQuotes());
			}
		}
		if (gList.length() > 0) {
			ArrayList<Stock> stocks = getGStockData(gList.toString());
			if (stocks != null) {
				for (Stock s : stocks) {
					if (s != null && s.getStk() != null) {
						// The quote keeps the ticker the service sends, and G_NAMES is looked up
						// by that ticker.
						StockQuote q = toStockQuote(s, s.getStk());
						q.isGcode = true;
						quotes.add(q);
					}
				}
			}
		}
		return quotes.isEmpty() ? new StockJSONResponse(true) : new StockJSONResponse(quotes);
	}

	/**
	 * Network call. gSymbols is a G symbol list like "NASDAQ:AAPL,LON:VOD" (quotes allowed); each
	 * quote keeps the symbol as asked. Nothing found gives an error response.
	 */
	public static StockJSONResponse getIndividualDetailsDataFromG(String gSymbols) {
		if (gSymbols == null || gSymbols.trim().length() == 0) {
			return new StockJSONResponse(true);
		}
		// Spaces go too, so "NASDAQ: AAPL" still matches the ticker "AAPL".
		String[] asked = gSymbols.replace("'", "").replace("\"", "").replace(" ", "").split(",");
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		ArrayList<Stock> stocks = getGStockData(gSymbols.replace("'", "").replace("\"", ""));
		if (stocks != null) {
			for (Stock s : stocks) {
				if (s == null || s.getStk() == null) {
					continue;
				}
				String symbol = s.getStk();
				for (String a : asked) {
					// Compares the part after ':' (or the whole symbol if there is none), so
					// "NASDAQ:AAPL" matches "AAPL".
					if (a.substring(a.indexOf(':') + 1).equalsIgnoreCase(s.getStk())) {
						// If several asked symbols share a ticker, the last one wins.
						symbol = a;
					}
				}
				quotes.add(toStockQuote(s, symbol));
			}
		}
		return quotes.isEmpty() ? new StockJSONResponse(true) : new StockJSONResponse(quotes);
	}

	/**
	 * lt like "Dec 12, 10:15AM GMT" is split at its last ", " into date and time.
	 */
	private static StockQuote toStockQuote(Stock s, String symbol) {
		StockQuote q = new StockQuote(symbol);
		// The name is null unless symbol is a G_NAMES key.
		q.setName(G_NAMES.get(symbol));
		q.setLastTradePriceOnly(s.getPrice());
		if (s.c != null) {
			// For example, c "-1.20" and cp "-0.55" give "-1.20 (-0.55%)". Without cp only c is
			// shown.
			q.setChange(s.cp != null ? s.c + " (" + s.cp + "%)" : s.c);
		}
		// Counted as negative when the service marks it "chr" or the change text starts with a
		// minus.
		q.setNegative("chr".equals(s.ccol) || (s.c != null && s.c.trim().startsWith("-")));
		if (s.lt != null) {
			int i = s.lt.lastIndexOf(", ");
			// "Dec 12, 10:15AM GMT" gives the date "Dec 12" and the time "10:15AM GMT". Without ",
			// " the date is empty and all of lt is the time.
			q.setLastTradeDate(i > 0 ? s.lt.substring(0, i) : "");
			q.setLastTradeTime(i > 0 ? s.lt.substring(i + 2) : s.lt);
		}
		return q;
	}

	/**
	 * Network call. cidList is a comma list of ids like "CURRENCY:EURUSD,NASDAQ:AAPL". Ids the
	 * service does not know are missing from the answer. Returns null on a failed fetch or an
	 * unreadable reply.
	 */
	public static ArrayList<Stock> getGStockData(String cidList) {
		ArrayList<Stock> stocks = null;
		if (cidList == null || cidList.trim().length() == 0) {
			return null;
		}
		try {
			final String resp = HTTPUtil.getStringFromWeb(G_INFO_URL + cidList.replace(" ", ""), null);
			if (resp != null) {
				String json = resp.trim();
				// The reply starts with "//" before the JSON array.
				if (json.startsWith("//")) {
					json = json.substring(2).trim();
				}
				Stock[] arr = new Gson().fromJson(json, Stock[].class);
				if (arr != null) {
					stocks = new ArrayList<Stock>(Arrays.asList(arr));
				}
			}
		} catch (Exception e) {
			// Any failure, in the fetch or in parsing, gives null, the same as no reply.
			Log.d("GUtil", "getGStockData: failed for " + cidList, e);
			stocks = null;
		}
		return stocks;
	}
}
