package mdr.marketspro.gnew;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockQuote;
import mdr.stock.commons.Util;
import mdr.util.HTTPUtil;

/**
 * Price updates from the GNew service.
 */
public class GNewUtil {
	static final String GNEW_PRICE_URL = "https://www.google.com/finance/priceupdates?q=";

	/**
	 * Network call. symbols is a list like "EURUSD=X,GBPUSD=X," or "'EURUSD=X','GBPUSD=X'"; each
	 * pair is asked for as "EUR-USD", a three-letter code "EUR=X" as "USD-EUR", anything else as
	 * written. Returns the reply as sent (it starts with ")]}'"), or null when there is nothing to
	 * ask for or the fetch fails.
	 */
	public static String fetchCurrResultWebGNew(String symbols) {
		if (symbols == null) {
			return null;
		}
		StringBuilder q = new StringBuilder();
		for (String sym : symbols.replace("'", "").replace("\"", "").split(",")) {
			sym = sym.trim().toUpperCase();
			// "=X" is dropped before the length test, so "EURUSD=X" counts as the six letters
			// "EURUSD".
			if (sym.endsWith("=X")) {
				sym = sym.substring(0, sym.length() - 2);
			}
			// Empty parts, such as the one after a trailing comma, are skipped.
			if (sym.length() == 0) {
				continue;
			}
			if (sym.length() == 6) {
				// "EURUSD" becomes "EUR-USD".
				sym = sym.substring(0, 3) + "-" + sym.substring(3);
			} else if (sym.length() == 3) {
				// A lone code is quoted against USD, so "EUR" becomes "USD-EUR".
				sym = "USD-" + sym;
			}
			if (q.length() > 0) {
				q.append(",");
			}
			q.append(sym);
		}
		if (q.length() == 0) {
			// Only empty parts were given, so no request is made.
			return null;
		}
		Log.d("GNew", "fetchCurrResultWebGNew: q=" + q);
		return HTTPUtil.getStringFromWeb(GNEW_PRICE_URL + q, null);
	}

	/**
	 * Network call. quotedSymbols is a G symbol list like "'NASDAQ:AAPL','INDEXDJX:.DJI'" (quotes
	 * optional); each is asked for as "TICKER:EXCHANGE" and its quote keeps the symbol as asked,
	 * in the order asked. With isHybrid a symbol without G data is quoted by the Y service under
	 * its Y code. Nothing found gives an error response.
	 */
	public static StockJSONResponse getIndividualDataFromG(String quotedSymbols, boolean isHybrid) {
		ArrayList<String> asked = new ArrayList<String>();
		StringBuilder q = new StringBuilder();
		if (quotedSymbols != null) {
			for (String part : quotedSymbols.replace("'", "").replace("\"", "").split(",")) {
				String sym = part.trim();
				if (sym.length() == 0) {
					continue;
				}
				asked.add(sym);
				int i = sym.indexOf(':');
				// "NASDAQ:AAPL" is sent as "AAPL:NASDAQ". A symbol with no ':' or starting with
				// ':' is sent unchanged.
				q.append(q.length() > 0 ? "," : "").append(i > 0 ? sym.substring(i + 1) + ":" + sym.substring(0, i) : sym);
			}
		}
		if (asked.isEmpty()) {
			return new StockJSONResponse(true);
		}
		// ticker ("^" read as ".") -> stats: [1] name or ticker, [4] price, [5] change, [6] percent, [8] time
		Map<String, JsonArray> found = new HashMap<String, JsonArray>();
		// A null reply leaves found empty, so only the hybrid path can give quotes.
		String resp = HTTPUtil.getStringFromWeb(GNEW_PRICE_URL + q, null);
		try {
			if (resp != null && resp.indexOf('{') >= 0) {
				// The reply has a prefix before the JSON object, so parsing starts at the first
				// '{'.
				JsonObject json = JsonParser.parseString(resp.substring(resp.indexOf('{'))).getAsJsonObject();
				for (JsonElement entry : json.getAsJsonArray("PriceUpdate").get(0).getAsJsonArray()) {
					JsonArray stats = entry.getAsJsonArray().get(1).getAsJsonArray().get(0).getAsJsonArray();
					// Entries are keyed by field 1, so a later entry with the same key replaces an
					// earlier one.
					found.put(gKey(text(stats, 1)), stats);
				}
			}
		} catch (Exception e) {
			// A reply of another shape keeps whatever was read so far. Symbols not found go to the
			// hybrid path or are left out.
			Log.d("GNew", "getIndividualDataFromG: unreadable reply for " + q, e);
		}
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		for (String sym : asked) {
			// Looked up by the part after ':'. Both "INDEXDJX:.DJI" and "^DJI" give the key
			// ".DJI".
			JsonArray stats = found.get(gKey(sym.substring(sym.indexOf(':') + 1)));
			if (stats != null) {
				StockQuote quote = new StockQuote(sym);
				quote.setLastTradePriceOnly(text(stats, 4));
				String change = text(stats, 5);
				if (change != null) {
					// For example, change "-3.10" and percent "-0.08" give "-3.10 (-0.08%)".
					quote.setChange(text(stats, 6) != null ? change + " (" + text(stats, 6) + "%)" : change);
					quote.setNegative(change.trim().startsWith("-"));
				}
				String time = text(stats, 8);
				if (time != null) {
					int i = time.lastIndexOf(", ");
					// Split the same way as GUtil's lt: "Dec 12, 4:00PM EST" gives "Dec 12" and
					// "4:00PM EST".
					quote.setLastTradeDate(i > 0 ? time.substring(0, i) : "");
					quote.setLastTradeTime(i > 0 ? time.substring(i + 2) : time);
				}
				quotes.add(quote);
			} else if (isHybrid) {
				String yCode = Util.getYCodeforGcode(sym);
				StockJSONResponse yResp = yCode != null ? Util.getStockDataFromWeb("'" + yCode + "'") : null;
				if (yResp != null && yResp.getQuotes() != null) {
					// Only the first Y quote is used. It is renamed to the symbol as asked, so
					// callers find it under that symbol.
					StockQuote quote = yResp.getQuotes().get(0);
					quote.setSymbol(sym);
					quotes.add(quote);
				}
			}
		}
		return quotes.isEmpty() ? new StockJSONResponse(true) : new StockJSONResponse(quotes);
	}

	private static String gKey(String ticker) {
		return ticker == null ? "" : ticker.trim().toUpperCase().replace("^", ".");
	}

	private static String text(JsonArray a, int i) {
		// A missing index or a JSON null gives null. Any other value is read as text.
		return (a.size() > i && !a.get(i).isJsonNull()) ? a.get(i).getAsString() : null;
	}

	/**
	 * suggestions is the list part of a GNew search reply: entries like
	 * ["Apple Inc", 0, [], {"t":"AAPL", "x":"NASDAQ"}]. Returns "ticker:exchange" (e.g.
	 * "AAPL:NASDAQ", ".DJI:INDEXDJX") of the first entry whose ticker is code, read without a
	 * market suffix and with "^" as "." ("AAPL.L" as "AAPL", "^DJI" as ".DJI"); null when none is.
	 */
	public static String parseSingleGCodeJSon(String code, JsonArray suggestions) {
		if (code == null || suggestions == null) {
			return null;
		}
		String ticker = code.trim().toUpperCase();
		if (ticker.startsWith("^")) {
			ticker = "." + ticker.substring(1);
		} else if (ticker.indexOf('.') > 0) {
			ticker = ticker.substring(0, ticker.indexOf('.'));
		}
		for (JsonElement entry : suggestions) {
			if (!entry.isJsonArray()) {
				continue;
			}
			for (JsonElement part : entry.getAsJsonArray()) {
				// Only objects holding both t and x are candidates. Other parts, such as the name,
				// are skipped.
				if (part.isJsonObject() && part.getAsJsonObject().has("t") && part.getAsJsonObject().has("x")) {
					JsonObject obj = part.getAsJsonObject();
					if (ticker.equalsIgnoreCase(obj.get("t").getAsString())) {
						// Returns the ticker as the service writes it, not as code was given.
						return obj.get("t").getAsString() + ":" + obj.get("x").getAsString();
					}
				}
			}
		}
		return null;
	}
}
