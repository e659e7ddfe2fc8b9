package mdr.stocks.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns entries like "CURRENCY:EURUSD" into the ids the G info service accepts, and keeps the ids
 * it has worked out.
 */
public class CIDValueStore {
	/**
	 * Created on first use under the class lock, so every caller shares one instance and one
	 * cache.
	 */
	private static CIDValueStore instance;
	private final Map<String, String> cidMap = new HashMap<String, String>();

	private CIDValueStore() {
	}

	public static synchronized CIDValueStore getInstance() {
		if (instance == null) {
			instance = new CIDValueStore();
		}
		return instance;
	}

	/**
	 * currString is a comma list like "CURRENCY:EURUSD,CURRENCY:GBPUSD," (a trailing comma and
	 * blanks are dropped). A currency entry loses "=X" and a three-letter code becomes the pair
	 * from USD ("CURRENCY:EUR" gives "CURRENCY:USDEUR"); other entries pass through unchanged.
	 * Returns the ids joined by commas, in the order given.
	 */
	public synchronized String getCIDValueCurrency(String currString) {
		StringBuilder sb = new StringBuilder();
		if (currString != null) {
			for (String entry : currString.split(",")) {
				entry = entry.trim();
				if (entry.length() == 0) {
					continue;
				}
				// The cache key is the trimmed entry as written, so "currency:eur" and
				// "CURRENCY:EUR" are cached apart, though both give "CURRENCY:USDEUR".
				String id = cidMap.get(entry);
				if (id == null) {
					id = toCurrencyId(entry);
					if (id != null) {
						cidMap.put(entry, id);
					} else {
						// Entries that are not currency entries are not cached and are checked
						// again on every call.
						id = entry;
					}
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}

	/**
	 * Null for an entry that is not a currency entry.
	 */
	private String toCurrencyId(String entry) {
		final String prefix = "CURRENCY:";
		// The prefix is matched in any case, but the result always carries the upper-case prefix.
		if (!entry.toUpperCase().startsWith(prefix)) {
			return null;
		}
		String code = entry.substring(prefix.length()).trim().toUpperCase();
		if (code.endsWith("=X")) {
			code = code.substring(0, code.length() - 2);
		}
		// For example "EUR=X" becomes "EUR" and then "USDEUR"; a six-letter pair such as "EURGBP"
		// is kept as it is.
		if (code.length() == 3) {
			code = "USD" + code;
		}
		return prefix + code;
	}
}
