package mdr.stock.commons.suggest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mdr.util.HTTPUtil;

/**
 * Symbol suggestions from the Y search service, and from the G match service.
 */
public class SuggestionUtil {
	static final String SEARCH_URL = "https://query2.finance.yahoo.com/v1/finance/search?q=";
	/**
	 * Appended after the encoded query. 25 quotes and fuzzy matching widen the plain search.
	 */
	static final String SEARCH_ALL_PARAMS = "&quotesCount=25&newsCount=0&enableFuzzyQuery=true";
	static final String G_MATCH_URL = "https://www.google.com/finance/match?matchtype=matchall&q=";

	/**
	 * query is free text or a comma-separated symbol list; "%20" and "%26" in it stand for a space
	 * and "&". Returns null when the search fails or its reply cannot be read, else the
	 * suggestions in the order given (possibly none). Each gets the type the stock screens use:
	 * "I" index, "M" fund, "CM" commodity, "NINDX" anything else.
	 */
	public static ArrayList<SuggestElement> getSuggestions(String query) {
		// Empty params give the plain search with the service's own defaults.
		return search(query, "");
	}

	/**
	 * As getSuggestions(query), keeping only the suggestions of the search mode type: "CM"
	 * commodities, "WM" indices, "M" funds; any other mode keeps all.
	 */
	public static ArrayList<SuggestElement> getSuggestions(String query, String type) {
		return ofType(search(query, ""), type);
	}

	/**
	 * The wider search (more results, fuzzy matching) taken when the plain one finds nothing;
	 * filtered by the search mode type as getSuggestions(query, type).
	 */
	public static ArrayList<SuggestElement> getYAllSuggestions(String query, String type) {
		return ofType(search(query, SEARCH_ALL_PARAMS), type);
	}

	/**
	 * Suggestions of the G match service for query (locale, when given, asks for names in that
	 * language). Symbols and exchanges are G codes and the numeric id comes as cid; the type is
	 * left for the caller. Null when the search fails.
	 */
	public static ArrayList<SuggestElement> getGSuggestions(String query, String locale) {
		ArrayList<SuggestElement> list = null;
		if (query == null) {
			return null;
		}
		try {
			// Decoding before encoding sends "%26" as one encoded "&" inside the query, e.g.
			// "AT%26T" reaches the service as the text "AT&T".
			String url = G_MATCH_URL + URLEncoder.encode(decode(query).trim(), "UTF-8");
			if (locale != null) {
				url += "&hl=" + URLEncoder.encode(locale, "UTF-8");
			}
			final String resp = HTTPUtil.getStringFromWeb(url, null);
			if (resp != null) {
				JsonObject json = new Gson().fromJson(resp, JsonObject.class);
				JsonArray matches = json != null ? json.getAsJsonArray("matches") : null;
				// A readable reply without matches gives an empty list, not null, so callers can
				// tell "nothing found" from a failure.
				list = new ArrayList<SuggestElement>();
				if (matches != null) {
					for (JsonElement e : matches) {
						JsonObject m = e.getAsJsonObject();
						// Matches without a ticker are skipped.
						if (getString(m, "t") == null) {
							continue;
						}
						SuggestElement s = new SuggestElement();
						s.setSymbol(getString(m, "t"));
						s.setName(getString(m, "n"));
						s.setExch(getString(m, "e"));
						// The G service gives only an exchange code, so it also fills exchDisp and
						// typeDisp.
						s.setExchDisp(getString(m, "e"));
						s.setTypeDisp(getString(m, "e"));
						s.setCid(getString(m, "id"));
						list.add(s);
					}
				}
			}
		} catch (Exception e) {
			Log.d("SuggestionUtil", "getGSuggestions: failed for " + query, e);
			list = null;
		}
		return list;
	}

	/**
	 * The Y suggestions for yCode, filtered by the search mode type; when there are none, those for
	 * yCode with each suffix (".L", ".NS", ...) added. Null for a null yCode.
	 */
	public static ArrayList<SuggestElement> getYsuggestionsForHybrid(String yCode, String type, List<String> suffixes) {
		if (yCode == null) {
			return null;
		}
		ArrayList<SuggestElement> list = getSuggestions(yCode, type);
		// Suffixes are tried only when the plain search failed or found nothing. With no suffixes
		// a failed search still returns null.
		if ((list == null || list.isEmpty()) && suffixes != null) {
			list = new ArrayList<SuggestElement>();
			for (String suffix : suffixes) {
				// One network call per suffix. Results are added in suffix order, and a failed
				// suffix search adds nothing.
				ArrayList<SuggestElement> next = getSuggestions(yCode + suffix, type);
				if (next != null) {
					list.addAll(next);
				}
			}
		}
		return list;
	}

	private static ArrayList<SuggestElement> search(String query, String params) {
		ArrayList<SuggestElement> list = null;
		if (query == null) {
			return null;
		}
		try {
			final String resp = HTTPUtil.getStringFromWeb(SEARCH_URL + URLEncoder.encode(decode(query).trim(), "UTF-8") + params, null);
			if (resp != null) {
				JsonObject json = new Gson().fromJson(resp, JsonObject.class);
				// Gson gives null for an empty reply, which ends as an empty list. A reply that is
				// not an object throws and gives null.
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
						s.setType(typeOf(getString(q, "quoteType")));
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

	/**
	 * Undoes the encoding AddStock gives a search text ("%20" for a space, "%26" for "&").
	 */
	private static String decode(String query) {
		// Only these two codes are undone; any other "%" text is passed on and encoded as it
		// stands.
		return query.replace("%20", " ").replace("%26", "&");
	}

	private static String typeOf(String quoteType) {
		// Compared ignoring case. A null or unknown quoteType gives "NINDX".
		if ("INDEX".equalsIgnoreCase(quoteType)) {
			return "I";
		} else if ("MUTUALFUND".equalsIgnoreCase(quoteType)) {
			return "M";
		} else if ("FUTURE".equalsIgnoreCase(quoteType)) {
			return "CM";
		}
		return "NINDX";
	}

	private static ArrayList<SuggestElement> ofType(ArrayList<SuggestElement> list, String type) {
		// Search mode "WM" keeps suggestion type "I". For any other unlisted or null mode the same
		// list is returned, unfiltered.
		String keep = "CM".equals(type) ? "CM" : "WM".equals(type) ? "I" : "M".equals(type) ? "M" : null;
		if (list == null || keep == null) {
			return list;
		}
		ArrayList<SuggestElement> kept = new ArrayList<SuggestElement>();
		for (SuggestElement s : list) {
			if (keep.equals(s.getType())) {
				kept.add(s);
			}
		}
		return kept;
	}

	private static String getString(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return (e == null || e.isJsonNull()) ? null : e.getAsString();
	}
}
