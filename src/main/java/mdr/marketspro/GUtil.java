package mdr.marketspro;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import mdr.util.HTTPUtil;

/**
 * Quotes from the G info service.
 */
public class GUtil {
	static final String G_INFO_URL = "https://www.google.com/finance/info?client=ig&q=";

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
			Log.d("GUtil", "getGStockData: failed for " + cidList, e);
			stocks = null;
		}
		return stocks;
	}
}
