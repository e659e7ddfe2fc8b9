package mdr.marketspro.gnew;

import android.util.Log;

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
			if (sym.endsWith("=X")) {
				sym = sym.substring(0, sym.length() - 2);
			}
			if (sym.length() == 0) {
				continue;
			}
			if (sym.length() == 6) {
				sym = sym.substring(0, 3) + "-" + sym.substring(3);
			} else if (sym.length() == 3) {
				sym = "USD-" + sym;
			}
			if (q.length() > 0) {
				q.append(",");
			}
			q.append(sym);
		}
		if (q.length() == 0) {
			return null;
		}
		Log.d("GNew", "fetchCurrResultWebGNew: q=" + q);
		return HTTPUtil.getStringFromWeb(GNEW_PRICE_URL + q, null);
	}
}
