package mdr.stock.commons.suggest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import mdr.util.HTTPUtil;

/**
 * Symbol suggestions from the Y search service.
 */
public class SuggestionUtil {
	static final String SEARCH_URL = "https://query2.finance.yahoo.com/v1/finance/search?q=";

	/**
	 * query is free text or a comma-separated symbol list. Returns null when the search fails or
	 * its reply cannot be read, else the suggestions in the order given (possibly none).
	 */
	public static ArrayList<SuggestElement> getSuggestions(String query) {
		ArrayList<SuggestElement> list = null;
		if (query == null) {
			return null;
		}
		try {
			final String resp = HTTPUtil.getStringFromWeb(SEARCH_URL + URLEncoder.encode(query.trim(), "UTF-8"), null);
			if (resp != null) {
				JsonObject json = new Gson().fromJson(resp, JsonObject.class);
				JsonArray quotes = json != null ? json.getAsJsonArray("quotes") : null;
				list = new ArrayList<SuggestElement>();
				if (quotes != null) {
					for (JsonElement e : quotes) {
						JsonObject q = e.getAsJsonObject();
						String symbol = getString(q, "symbol");
						if (symbol == null) {
							continue;
						}
						SuggestElement s = new SuggestElement();
						s.setSymbol(symbol);
						// The short name is the display name; the long name stands in when it is missing.
						String name = getString(q, "shortname");
						if (name == null) {
							name = getString(q, "longname");
						}
						s.setName(name);
						s.setType(getString(q, "quoteType"));
						s.setTypeDisp(getString(q, "typeDisp"));
						s.setExch(getString(q, "exchange"));
						s.setExchDisp(getString(q, "exchDisp"));
						list.add(s);
					}
				}
			}
		} catch (Exception e) {
			Log.d("SuggestionUtil", "getSuggestions: failed for " + query, e);
			list = null;
		}
		return list;
	}

	private static String getString(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return (e == null || e.isJsonNull()) ? null : e.getAsString();
	}
}
