/*
 * Converts portfolio holdings between Gson JSON and Java lists, and builds comma-separated strings
 * from holding codes and CIDs. Every method is static and keeps no state. getCIDString chains
 * formCIDString and populateCIDValues, filling missing CIDs in place on the caller's list before
 * it rebuilds the string.
 */
package mdr.stocks.portfolio.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import mdr.stocks.portfolio.model.Holding;
import mdr.util.Util;

public class MFService {

	/**
	 * Null or blank input yields a one-entry sample list instead of an empty one. Malformed JSON
	 * is logged and yields null, because result is only assigned by a successful parse.
	 */
	public static ArrayList<Holding> getMFListFromJson(String json) {

		ArrayList<Holding> result = null;

		if (json != null && json.trim().length() != 0) {
			try {
				Gson gson = new Gson();

				Type listType = new TypeToken<ArrayList<Holding>>() {
				}.getType();
				result = gson.fromJson(json, listType);

			} catch (Exception e) {
				Log.e("MFService", e.getMessage());
			}
		} else {
			result = new ArrayList<Holding>();
			result.add(new Holding(0, "CPODX",
					"Morgan Stanley Multi Cap Growth I", 10, 10, 33.65,
					"0.48(1.45%)", 100, 336.50, null));
		}

		return result;
	}

	

	public static Holding getMFHoldingFromJson(String json) {
		Holding result = null;

		// Only length is checked here, so whitespace-only input still reaches Gson, while null or
		// empty input returns null.
		if (json != null && json.length() > 0) {
			try {
				Gson gson = new Gson();

				result = gson.fromJson(json, Holding.class);

			} catch (Exception e) {
				Log.e("MFService", e.getMessage());
			}
		}
		return result;
	}

	
	
	
	public static String getJsonString(Holding holding) {
		Gson gson = new Gson();
		return gson.toJson(holding);
	}

	public static String getJsonStringFromList(ArrayList<Holding> mfHoldings) {
		String gstockListJson = null;
		// A null or empty list returns null rather than "[]", so callers get no JSON to store in
		// that case.
		if (null != mfHoldings && mfHoldings.size() > 0) {

			try {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Holding>>() {
				}.getType();
				gstockListJson = gson.toJson(mfHoldings, listType);

			} catch (Exception e) {
				Log.e("MFService", e.getMessage());
			}
		}
		return gstockListJson;
	}

	/**
	 * Quotes each code and joins them with commas: codes A and B give 'A','B'. An empty list gives
	 * an empty string and a null list gives null.
	 */
	public static String getMFString(ArrayList<Holding> mfHoldings) {

		if (mfHoldings != null) {
			StringBuilder buffer = new StringBuilder("");
			for (int i = 0; i < mfHoldings.size(); i++) {
				buffer.append("'");
				buffer.append(mfHoldings.get(i).getMf_code());
				buffer.append("'");
				if (i != mfHoldings.size() - 1) {
					buffer.append(",");
				}
			}
			return buffer.toString();
		}

		return null;
	}

	public static String getCIDString(ArrayList<Holding> mfHoldings,
			String codeList) {

		// Reuses CIDs already on the holdings. Only when that result is null or empty is codeList
		// parsed into a code-to-CID map, the blank CIDs filled in place, and the string rebuilt.
		String cidString = formCIDString(mfHoldings);

		if (Util.isNullOrEmpty(cidString) && null != mfHoldings) {
			HashMap<String, String> cidMap = mdr.stock.commons.Util
					.getCIDMap(codeList);
			mfHoldings = populateCIDValues(mfHoldings, cidMap);
			cidString = formCIDString(mfHoldings);
		}

		return cidString;
	}

	/**
	 * All or nothing: CIDs 11 and 22 give "11,22", but one holding whose CID Util.isNullOrEmpty
	 * rejects makes the whole result null.
	 */
	public static String formCIDString(ArrayList<Holding> mfHoldings) {
		if (mfHoldings != null) {
			StringBuilder buffer = new StringBuilder("");
			for (int i = 0; i < mfHoldings.size(); i++) {
				if (Util.isNullOrEmpty(mfHoldings.get(i).getCid())) {
					return null;
				}
				buffer.append(mfHoldings.get(i).getCid());
				if (i != mfHoldings.size() - 1) {
					buffer.append(",");
				}
			}
			return buffer.toString();
		}

		return null;
	}

	public static ArrayList<Holding> populateCIDValues(
			ArrayList<Holding> mfHoldings, HashMap<String, String> cidMap) {

		if (mfHoldings != null && cidMap != null) {

			for (Holding a : mfHoldings) {
				// Existing CIDs are kept. A code absent from the map sets the CID to null, which
				// makes a later formCIDString return null.
				if (a != null && Util.isNullOrEmpty(a.getCid())) {
					a.setCid(cidMap.get(a.getMf_code()));
				}
			}

		}

		return mfHoldings;

	}

	/**
	 * Sums the buy and current totals of every holding into one synthetic "total" row with id 0
	 * and units 1.0. A null or empty list returns null.
	 */
	public static Holding getTotal(ArrayList<Holding> mfHoldings) {
		Holding total = null;

		if (null != mfHoldings && mfHoldings.size() > 0) {
			double units = 1.0, buy_total = 0.0, curr_total = 0.0;

			for (Holding a : mfHoldings) {
				buy_total = buy_total + a.getBuy_total();
				curr_total = curr_total + a.getCurr_total();
			}

			total = new Holding(0, "total", "total", units, 0.0, curr_total,
					null, buy_total, curr_total, null);
		}
		return total;
	}

	/**
	 * Linear scan by id: returns the first matching position, or -1 when none matches, including
	 * for a null or empty list.
	 */
	public static int getEditIndex(ArrayList<Holding> mfHoldings, long mfID) {
		if (mfHoldings != null && mfHoldings.size() > 0) {

			for (int i = 0; i < mfHoldings.size(); i++) {
				if (mfID == mfHoldings.get(i).getId()) {
					return i;
				}

			}

		}
		return -1;
	}

}
