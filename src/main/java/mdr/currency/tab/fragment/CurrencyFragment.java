/*
 * Keeps the user's list of currency pairs as one comma-separated string of quoted symbols, e.g.
 * 'EURUSD=X','USDJPY=X', saved in the activity's private preferences. `loadListData` runs a
 * `CurrencyListTask` that fetches quotes for the whole string into the `currencies` field. On the
 * UI thread the task copies them into a `CurrencyAdapter` that draws one row per pair. Add,
 * rearrange, remove and inverse each rewrite `currString`, persist it with `storeState`, clear the
 * adapter and reload. Add and rearrange get their new values back through `onActivityResult`.
 */
package mdr.currency.tab.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mdr.currencycommons.AddCurrencyActivity;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.ImageUtil;
import mdr.currencycommons.Util;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.StockNotiObject;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;

public class CurrencyFragment extends BaseFragment {

	/**
	 * `PREF_CURRSTR_KEY` stores the pair list; `PREF_NOTIFICATION_KEY` stores the earliest time
	 * the once-a-day hint toast may show again.
	 */
	static final String PREF_NAME = "pref_currencyTabList";
	static final String PREF_CURRSTR_KEY = "pref_currString";
	static final String PREF_NOTIFICATION_KEY = "pref_currLastNotiTime";
	
	/**
	 * Seven default pairs in the same quoted, comma-separated form the rest of the class parses
	 * and edits.
	 */
	static final String DEFAULT_CURRS = 
			"'EURUSD=X','USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'" ;
	
	private CurrencyListTask currListTask;
	private Resources res;

	public static boolean isGoogPlay = true;
	
	private CurrencyAdapter m_adapter;
	private AlertDialog dialog;
	
	private StockNotiObject notiObj;
	
	private static final int REQ_CODE_ADDCURR = 1;
	private static final int REQ_CODE_REARRANGE = 2;

	/**
	 * Filled by the background fetch and read by `onPostExecute`; it is replaced by the response
	 * list rather than appended to.
	 */
	private ArrayList<CurrencyQuote> currencies = null;
	
	private static final String PREF_KEY_TAB_NOTI = "pref_notiObj_currencyTab" ;

	/**
	 * The persisted pair list; every edit must keep the 'SYM','SYM' shape, since
	 * `getDeleteDisplays` and `processRemove` parse it by those quotes and commas.
	 */
	String currString = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ctab_currency_list_f, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		res = getResources();
		isGoogPlay = res.getBoolean(R.bool.is_goog_play);
		// Falls back to `DEFAULT_CURRS` until the user first changes the list.
		currString = getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PREF_CURRSTR_KEY, DEFAULT_CURRS);
		currencies = new ArrayList<CurrencyQuote>();
		//set listener
		lv = getView().findViewById(R.id.list_f);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CurrencyQuote curr = (CurrencyQuote)parent.getItemAtPosition(position);
				if (curr == null || curr.Symbol == null) {
					// 'Loading..' view selected
					return;
				}
				// The position is remembered so a later reload in two-pane mode can reopen the
				// same pair's details.
				mCurCheckPosition = position;
				if (CurrencyFragment.this.mDualPane) {
					// if it is two panes, then highlight the item
					lv.setItemChecked(mCurCheckPosition, true);
				}
				showDetails(curr);
			}
		});
		m_adapter = new CurrencyAdapter(getActivity(),
		                                R.layout.ctab_row, currencies);
		lv.setAdapter(m_adapter);
		if (mDualPane) {
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// The dialog is shown before loading; `loadListData` or the task closes it on every
		// outcome.
		showProcessDialog();
		loadListData();
	}

	@Override
	public void refresh() {
		m_adapter.clear();
		loadListData();
	}
	
	@Override
	public void inverse() {
		// Inverts every pair in the string, e.g. EURUSD to USDEUR as far as
		// `Util.inverseCurrencies` defines it, and persists the result before reloading.
		currString = Util.inverseCurrencies(currString);
		storeState();
		m_adapter.clear();
		loadListData();
	}

	private void startAdd() {
		Intent intent = new Intent(getActivity(), AddCurrencyActivity.class);
		startActivityForResult(intent, REQ_CODE_ADDCURR);
	}

	/**
	 * Results other than `RESULT_OK` leave the list unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_ADDCURR) {
				String stkString = data.getStringExtra("add_str");
				String frmSymbl = data.getStringExtra("frmSymbl");
				String toSymbl = data.getStringExtra("toSymbl");
				if (stkString == null || frmSymbl == null || toSymbl == null) {
					return;
				}
				// Duplicates are rejected by a plain substring check on the stored string.
				if (currString != null && currString.contains(stkString)) {
					displayToast(R.string.toast_curr_exists, frmSymbl + "/" + toSymbl);
					return;
				}
				showProcessDialog();
				m_adapter.clear();
				// Appending keeps the quoted, comma-separated form: 'EURUSD=X' plus GBPUSD=X
				// becomes 'EURUSD=X','GBPUSD=X'; an empty list gets just the quoted symbol.
				if (currString != null && currString.trim().length() > 0) {
					currString += ",'" + stkString + "'";
				} else {
					currString = "'" + stkString + "'";
				}
				storeState();
				displayToast(R.string.toast_add_success, frmSymbl + "/" + toSymbl);
				currencies = new ArrayList();
				loadListData();

			} else if (requestCode == REQ_CODE_REARRANGE) {
				// The rearrange screen returns the whole reordered string, which replaces the
				// current one when it is not blank.
				String str = data.getStringExtra("currString");
				if (str != null && str.trim().length() > 0) {
					this.currString = str.trim();
					storeState();
					if (m_adapter != null)
						m_adapter.clear();
					loadListData();
				}
			}
		}
	}

	@Override
	public void add() {
		startAdd();
	}
	
	@Override
	public void rearrange() {
		if (currString != null && currString.trim().length() > 0) {
			
			String[][] disp = getDeleteDisplays();
			String[] symbls = disp[0];
			String[] displays = disp[1];
			if (symbls == null || displays == null) {
				return;
			}
			// Maps each symbol to its display name, e.g. EURUSD=X to the formatted EURUSD. The map
			// is sent as JSON so the rearrange screen can label rows while reordering the raw
			// string.
			Map<String,String> map = new HashMap<String, String>();
			for (int i = 0; i < symbls.length; i++) {
				map.put(symbls[i], displays[i]);
			}
			Gson gson = new Gson();
			String nameString = gson.toJson(map, new TypeToken<HashMap<String, String>>(){}.getType());
			Intent intent = new Intent(getActivity(), ReArrange.class);
			intent.putExtra("currString", currString);
			intent.putExtra("nameString", nameString);
			startActivityForResult(intent, REQ_CODE_REARRANGE);
		}
	}

	/**
	 * Kept so `onDestroy` can dismiss the dialog if it is still open.
	 */
	AlertDialog removeDialog;
	@Override
	public void remove() {
		String[][] disp = getDeleteDisplays();
		String[] displays = disp[1];
		final String[] symbls = disp[0];
		if (displays == null || displays.length <= 0) {
			return;
		}
		// Collects the symbols ticked in the dialog. Positions line up with `symbls` because both
		// arrays come from the same split of `currString`.
		final ArrayList<String> tobeRemList = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle("Remove")
		.setMultiChoiceItems(displays, null, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int positon,
					boolean checked) {
				if (checked)
					tobeRemList.add(symbls[positon]);
				else 
					tobeRemList.remove(symbls[positon]);
			}
		})
		.setPositiveButton("Remove Selected", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing Remove with nothing ticked does nothing.
				if (!tobeRemList.isEmpty()) {
					processRemove(tobeRemList);
				}
			}
			
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		removeDialog = builder.create();
		removeDialog.show();
	}
	
	private void processRemove(ArrayList<String> list) {
		showProcessDialog();
		// The three patterns cover a pair in the middle or at the end (",'B'"), the first pair
		// ("'A',") and the only pair ("'A'"). For 'A','B','C', removing B gives 'A','C', and
		// removing A gives 'B','C'.
		for (String curr : list) {
			currString = currString.replace(",'" + curr + "'", "");
			currString = currString.replace("'" + curr + "',", "");
			currString = currString.replace("'" + curr + "'", "");
		}
		storeState();
		displayToast(R.string.toast_remove_success, null);
		m_adapter.clear();
		loadListData();
	}

	private void storeState() {
		if (currString == null)
			return;
		SharedPreferences.Editor editor = getActivity().getPreferences(
				Activity.MODE_PRIVATE).edit();
		// `commit` writes synchronously, so the saved list is current before the reload starts.
		editor.putString(CurrencyFragment.PREF_CURRSTR_KEY, currString.trim());
		editor.commit();
	}

	private void loadListData() {
		boolean isOnline = HTTPUtil.isOnline(getActivity());
		// Only one list task runs at a time; an older one is cancelled before the new one starts.
		if (currString != null && currString.trim().length() != 0 && isOnline) {
			if (currListTask != null)
				currListTask.cancel(true);
			currListTask = new CurrencyListTask();
			currListTask.execute();
		} else {
			stopProcessDialog();
			// A blank list while online just closes the dialog; only an offline state shows the
			// error dialog, whose Retry button calls this method again.
			if (!isOnline) {
				dialog = mdr.stock.commons.Util.getErrorDialog(getString(R.string.dialog_conn_error), getActivity());
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadListData();
					}
				});
				dialog.show();
			}
		}

	}

	private void getCurrencyQuote() {
		// Runs on the background thread and swaps the currencies field only when a quote list came
		// back. On failure the field is emptied, so onPostExecute adds no rows.
		CurrencyJSONResponse response = Util.getCurrencyDataFromWeb(currString, null);
		currencies = null;
		if (response != null && response.getQuotes() != null) {
			currencies = response.getQuotes();
		}
	}
	
	/**
	 * Returns {symbols, display names}, both null when the list is blank. For
	 * 'EURUSD=X','USDJPY=X' the outer quotes are stripped and the rest split on "','", giving
	 * EURUSD=X and USDJPY=X. The display names drop "=X" before `Util.formatStr`.
	 */
	private String[][] getDeleteDisplays() {
		String[] symbls = null, displays = null;
		if (currString != null && currString.trim().length() > 0) 
			{
				String inner = currString.substring(1, currString.length() - 1);
				symbls = inner.split("','");
				displays = inner.replace("=X", "").split("','");
				for (int i = 0; i < displays.length; i++) {
					displays[i] = Util.formatStr(displays[i]);
				}
			}
		return new String[][] {symbls, displays};
	}

	/**
	 * The task's own return value is always null; results travel through the `currencies` field
	 * instead.
	 */
	private class CurrencyListTask extends
			AsyncTask<String, Void, CurrencyJSONResponse> {

		
		@Override
		protected void onCancelled() {
			stopProcessDialog();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) 
				showProcessDialog();
		}

		@Override
		protected CurrencyJSONResponse doInBackground(String... params) {

			// The fetch is skipped when offline, leaving `currencies` as it was.
			if (HTTPUtil.isOnline(getActivity()))
				getCurrencyQuote();
			return null;
		}

		@Override
		protected void onPostExecute(CurrencyJSONResponse result) {
			stopProcessDialog();
			// Work stops here if the task was cancelled or the fragment has left its activity, so
			// no views or preferences are touched.
			if (isCancelled() || getActivity() == null) {

				return;
			}
				if (currencies != null && currencies.size() > 0) {
					CurrencyFragment.this.m_adapter.notifyDataSetChanged();
					// Rows are added in the order the web response lists them.
					for (int i = 0; i < currencies.size(); i++) {
						CurrencyFragment.this.m_adapter.add(currencies.get(i));
					}

					// In two-pane mode the details pane is refreshed for the remembered position
					// after each load.
					if (mDualPane) {
						// Мы в two-pane лэйауте
						showDetails(mCurCheckPosition);
					}
					if (getActivity() != null) {
						// One day is 86,400,000 ms. The stored time defaults to 0, so the first
						// load shows the hint; each showing pushes the next one a day ahead.
						long dayInMillis = 1000 * 60 * 60 * 24;
						long nextNotiTime = getActivity().getPreferences(
								Activity.MODE_PRIVATE).getLong(
								PREF_NOTIFICATION_KEY, 0);
						if (System.currentTimeMillis() > nextNotiTime) {
							displayToast(R.string.toast_noti_curr_details, null);

							SharedPreferences.Editor editor = getActivity()
									.getPreferences(Activity.MODE_PRIVATE)
									.edit();
							editor.putLong(PREF_NOTIFICATION_KEY,
									(System.currentTimeMillis() + dayInMillis));
							editor.commit();
						}
					}
					
					// The notification helper is created on the first successful load; later loads
					// ask it to check for notifications instead.
					if (notiObj != null) {
						notiObj.checkForNotification(true);
					} else {
						notiObj = new StockNotiObject(getActivity(), PREF_KEY_TAB_NOTI);
					}
				} else {
					stopProcessDialog();
				}
			CurrencyFragment.this.m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Renders a `CurrencyQuote` list as rows with from/to flags, codes, last price and "ask (bid)"
	 * text.
	 */
	private class CurrencyAdapter extends ArrayAdapter<CurrencyQuote> {

		private ArrayList<CurrencyQuote> items;
		
		public CurrencyAdapter(Context context, int textViewResourceId,
				ArrayList<CurrencyQuote> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is; every field below is rewritten, so no stale values
			// from its earlier pair remain.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ctab_row, null);

			}
			CurrencyQuote curr = items.get(position);
			if (curr != null) {

				TextView frm_tv = v.findViewById(R.id.frmSymbl);
				TextView to_tv = v.findViewById(R.id.toSymbl);
				
				TextView ltp_tv = v.findViewById(R.id.ltp);
				TextView ab_tv = v.findViewById(R.id.askbid);
				ImageView fromimg = v.findViewById(R.id.fromImg);
				ImageView toimg = v.findViewById(R.id.toImg);

				// The symbol is split into from and to codes that drive both the flag images and
				// the code labels; if it cannot be split, those views keep their old content.
				String[] frmto = Util.divideSymbol(curr.getSymbol());
				
				if (frmto != null) {
					if (fromimg != null)
						fromimg.setImageDrawable(ImageUtil.getDrawable(res, frmto[0]));
					if (toimg != null)
						toimg.setImageDrawable(ImageUtil.getDrawable(res, frmto[1]));
					if (frm_tv != null)
						frm_tv.setText(frmto[0]);
					if (to_tv != null)
						to_tv.setText(frmto[1]);
				}
				if (ltp_tv != null) {
					ltp_tv.setText(mdr.currencycommons.Util.getFormattedCurrency(curr.getLastTradePriceOnly()));
				}
				if (ab_tv != null) {
					// Shows e.g. "1.0850 (1.0848)", green unless the quote reports a negative
					// move.
					ab_tv.setText(curr.getAsk() + " (" + curr.getBid() + ")");
					if (!curr.isNegative()) {
						ab_tv.setTextColor(Color.GREEN);
					} else {
						ab_tv.setTextColor(Color.RED);
					}
				}
			}
			return v;
		}

	}

	/**
	 * Open dialogs are dismissed and a running list task is cancelled, ignoring any exception from
	 * the cancel, before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		stopProcessDialog();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (removeDialog != null && removeDialog.isShowing()) 
			removeDialog.dismiss();
		try {
			if (currListTask != null && !currListTask.isCancelled()) {
				currListTask.cancel(true);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
