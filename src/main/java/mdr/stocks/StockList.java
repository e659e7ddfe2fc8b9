/*
 * Shows a list of live quotes for either a stock watch list or a market index list, switched by
 * action bar tabs, with a third tab opening the portfolio screen. Each list is kept as a
 * comma-separated string of single-quoted symbols; currString holds the one for the current mode
 * and is mirrored into stkString or indxString and the activity's preferences. Adding, removing or
 * reordering edits that string, stores it and reloads it. Loading runs StockListTask off the main
 * thread, then fills the adapter and may show a daily hint toast, a country or tablet
 * notification, or a rate prompt. For non-pro packages, ads are set up in onCreate and then follow
 * the lifecycle callbacks.
 */
package mdr.stocks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mdr.commons.MoreApps;
import mdr.commons.ad.AdControllerNew;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAUtil;
import mdr.currency.v2.StaticData;
import mdr.marketspro.GUtil;
import mdr.stock.commons.Constants;
import mdr.stock.commons.R;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.StockCountryNotification;
import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockListAdapter;
import mdr.stock.commons.StockNotiObject;
import mdr.stock.commons.StockQuote;
import mdr.stock.commons.Util;
import mdr.stocks.portfolio.PortfolioActivity;
import mdr.util.HTTPUtil;

/**
 * Implements TabListener so that tab selection drives mode changes and opens the portfolio screen.
 */
public class StockList extends Activity implements Constants, ActionBar.TabListener {

	/**
	 * Preferences file for the hint timestamp and the rate-prompt state. The symbol strings are
	 * stored separately, through getPreferences.
	 */
	static final String PREF_NAME = "pref_stocklist";
	static final String PREF_STOCK_TYPE_KEY = "prefkey_stktype";
	static final String PREF_STOCK_LASTNOTI_KEY = "prefkey_stkLastNoti";
	/**
	 * Keys used under getPreferences(MODE_PRIVATE) for the stock and market symbol strings, one
	 * per mode.
	 */
	private static final String PREF_STK_STRING_KEY = "pref_key_stockString";
	private static final String PREF_MKT_STRING_KEY = "pref_key_mktString";
	static final String PREF_KEY_TAB_NOTI = "stocklist_tabnoti_key";
	private static final String PREF_KEY_STOCK_COUNTRY_NOTI_OBJ = "pref_key_stock_cntry_noti_obj";
	static final String PREF_KEY_LASTNOTI_DET = "prefKey_LastNotifDetails";
	private static final int REQ_CODE_ADDSTK = 0;
	private static final int REQ_CODE_REARRANGE = 1;
	/**
	 * Earliest time in millis at which the detail hint toast may show again. At 0 it shows on the
	 * first successful load.
	 */
	long lastNotiTime = 0;
	/**
	 * Rate-prompt states: NEW after the first check, ACTIVE once the prompt has been shown, and
	 * INACTIVE after Rate or Never, which stops it for good. A type of 0 means the state has not
	 * been read from preferences yet.
	 */
	static final int STOCKDLG_TYPE_NEW = 1, STOCKDLG_TYPE_ACTIVE = 2,
			STOCKDLG_TYPE_INACTIVE = 3;
	private int stkDialogType = 0;
	private long stkDialogTime = 0;
	private boolean isTab = false;
	private StockNotiObject notiObj = null;
	private boolean isPro = false;
	private AdControllerNew ad;
	private long activityStartTime;
	/**
	 * Time of the last rate or country prompt in this instance; it keeps prompts at least five
	 * minutes apart. It starts at 0, so the first gap check always passes.
	 */
	private long lastTimeDialogShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int incomingMode = 0;
		if (savedInstanceState != null) {
			// Only the mode survives recreation; the symbol strings are reread from preferences
			// further down.
			incomingMode = savedInstanceState.getInt("mode");
		}
		setContentView(R.layout.stocklist_main);
		isTab = getResources().getBoolean(R.bool.is_tab);
		// A package name ending in "pro" turns off ads, the extra menu items and the notification
		// prompts.
		if (getPackageName().endsWith("pro")) {
			isPro = true;
		}
		// Any exception from remote config or ad setup is caught, so the list still loads, just
		// without ads.
		try {
			Log.d("RemoteConfig-Inside", "is_ad - " + RemoteConfigUtil.isAd());
			Log.d("RemoteConfig-Inside",
					"is_int_ad - " + RemoteConfigUtil.isIntAd());
			Log.d("RemoteConfig-Inside",
					"banner_id - " + RemoteConfigUtil.getBannerId());
			Log.d("RemoteConfig-Inside",
					"interstitial_id - " + RemoteConfigUtil.getInterstitialId());
			Log.d("RemoteConfig-Inside", "fb_id - " + RemoteConfigUtil.getFBId());

			String bannerId = RemoteConfigUtil.getBannerId();
			String interstitialId = RemoteConfigUtil.getInterstitialId();

			if (!isPro && RemoteConfigUtil.isAd()) {
				LinearLayout adLayout = findViewById(R.id.ad);
				if (adLayout != null) {
					// Ad IDs from remote config override the resource defaults. With mediation on,
					// only the defaults switch to the mediate resources, and a remote ID still
					// wins.
					String baid = Util.isNullOrEmpty(bannerId) ? getString(R.string.adid_stklist)
							: bannerId;
					String iaid = Util.isNullOrEmpty(interstitialId) ? getString(R.string.adid_stkinterstitial)
							: interstitialId;
					if (StaticData.isMediate) {
						baid = Util.isNullOrEmpty(bannerId) ? getString(R.string.adid_stklist_mediate)
								: bannerId;
						iaid = Util.isNullOrEmpty(interstitialId) ? getString(R.string.adid_stkinterstitial_mediate)
								: interstitialId;
					}
					ad = new AdControllerNew(this, baid, iaid, adLayout, true);
					ad.loadAd();
				}
			}

		} catch (Exception ex) {

		}

		actionBar();
		SharedPreferences pref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		lastNotiTime = pref.getLong(PREF_KEY_LASTNOTI_DET, lastNotiTime);
		stockList = new ArrayList<StockQuote>();
		this.m_adapter = new StockListAdapter(this, R.layout.stocklist_row,
				stockList);
		stkListView = findViewById(R.id.stock_listview);
		stkListView.setAdapter(this.m_adapter);
		// Tapping a row may show an interstitial, then opens Details with the row's symbol and its
		// isGcode flag.
		stkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showInterstitialInside();
				StockQuote quote = (StockQuote) parent.getItemAtPosition(position);
				Intent i = new Intent(StockList.this, Details.class);
				i.putExtra("stk_symbol", quote.getSymbol());
				i.putExtra("stk_isdow", quote.isGcode);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StockList.this.startActivity(i);
			}
		});
		// Restores both symbol strings, keeping the built-in defaults from the field initializers
		// when nothing is stored.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		stkString = sp.getString(PREF_STK_STRING_KEY, stkString);
		indxString = sp.getString(PREF_MKT_STRING_KEY, indxString);
		// mode still holds its initial 0 at this point, so currString starts as the stock list.
		if (mode == 0) {
			currString = stkString;
		} else {
			currString = indxString;
		}
		// When the saved mode is 0 the list loads directly. Otherwise selecting that tab runs
		// onTabSelected, which calls changeMode(incomingMode, true) and does the load.
		if (incomingMode == mode) {
			loadStockData(currString);
		} else {
			ActionBar bar = getActionBar();
			bar.setSelectedNavigationItem(incomingMode);
		}
		// The rate prompt requires 90 seconds to pass after this moment.
		activityStartTime = System.currentTimeMillis();

	}

	/**
	 * Builds three tabs at positions 0 (stocks), 1 (markets) and 2 (portfolio); onTabSelected
	 * switches on these positions.
	 */
	private void actionBar() {
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab = bar.newTab()
				.setText(getResources().getString(R.string.tab_head_stks))
				.setTabListener(this);
		bar.addTab(tab);

		tab = bar.newTab()
				.setText(getResources().getString(R.string.tab_head_mkt))
				.setTabListener(this);
		bar.addTab(tab);
		tab = bar.newTab()
				.setText(getResources().getString(R.string.tab_head_pf))
				.setTabListener(this);
		bar.addTab(tab);

	}

	private ArrayList<StockQuote> stockList;
	StockListAdapter m_adapter = null;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Defaults in the quoted, comma-separated form that addStock's duplicate check and
	 * Util.removeStockFromStr work on.
	 */
	private String stkString = "'GOOG','AABA','MSFT','IBM','AAPL','JPM','INFY','CSCO'";
	private String indxString = "'^FCHI','^GDAXI','^IXIC','^DJI','^HSI','^AORD','^N225'";
	private String currString = "'GOOG','AABA','MSFT','IBM','AAPL','JPM','INFY','CSCO'";
	/**
	 * 0 selects stocks and any other value selects markets; it is also the index of the tab that
	 * matches.
	 */
	private int mode = 0;
	private AlertDialog dialog;
	private ListView stkListView;
	private StockListTask stkListTask;
	private StockCountryNotification stkCntryNotiObj = null;

	/**
	 * A null or blank string clears the list instead of fetching. When offline, an error dialog is
	 * shown whose Retry calls this method again with the same string.
	 */
	private void loadStockData(final String str) {
		if (str != null && str.trim().length() > 0) {

			if (HTTPUtil.isOnline(this)) {
				stkListTask = new StockListTask();
				stkListTask.execute(str);
			} else {
				dialog = Util.getErrorDialog(
						getString(R.string.dialog_conn_error), this);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadStockData(str);
							}
						});
				dialog.show();
			}
		} else {
			if (m_adapter != null) {
				m_adapter.clear();
			}
		}
	}

	/**
	 * Passes the current mode as "type"; the chosen symbol comes back through onActivityResult
	 * under REQ_CODE_ADDSTK.
	 */
	public void searchStock() {
		Intent i = new Intent(this, AddStock.class);
		i.putExtra("type", this.mode);
		this.startActivityForResult(i, REQ_CODE_ADDSTK);

	}

	@Override
	protected void onActivityResult(int reqcode, int rescode, Intent data) {
		super.onActivityResult(reqcode, rescode, data);
		if (reqcode == REQ_CODE_ADDSTK) {
			if (rescode == RESULT_OK) {
				String symbol = data.getStringExtra("addStk");
				int changeMode = data.getIntExtra("change_mode", -1);
				// The mode is switched with load=false before the tab is selected. The tab
				// callback then finds the mode unchanged and does not fetch, and addStock below
				// does the single load.
				if (changeMode >= 0) {
					changeMode(changeMode, false);
					ActionBar bar = getActionBar();
					bar.setSelectedNavigationItem(changeMode);
				}
				addStock(symbol);
			}
		} else if (reqcode == REQ_CODE_REARRANGE) {
			if (rescode == RESULT_OK) {
				// ReArrange returns the reordered quoted string, which replaces the list for the
				// current mode.
				String res = data.getStringExtra("currString");
				if (res != null && res.trim().length() > 0) {
					currString = res.trim();
					loadStockData(currString);
					storeState();
				}
			}
		}
	}

	/**
	 * Adds a symbol in quoted form. For example, "'GOOG','MSFT'" plus IBM becomes
	 * "'GOOG','MSFT','IBM'". The quotes stop GOOG from matching inside 'GOOGL'. A duplicate gets a
	 * toast and a reload but is not stored.
	 */
	private void addStock(String symbol) {
		if (symbol != null && symbol.trim().length() > 0) {
			String quoted = "'" + symbol + "'";
			if (currString != null && currString.contains(quoted)) {
				displayToast(R.string.toast_stk_exist, symbol);
				loadStockData(currString);
				return;
			}
			if (currString != null && currString.trim().length() > 0) {
				currString = currString + "," + quoted;
			} else {
				currString = quoted;
			}
			storeState();
			if (mode == 0) {
				displayToast(R.string.toast_stk_added, symbol);
			} else {
				displayToast(R.string.toast_mkt_added, symbol);
			}
			loadStockData(currString);
		}
	}

	/**
	 * Shows a multi-choice dialog of quote names; the codes array lines up with it by index.
	 * Checking a name adds its code and unchecking removes one occurrence. Nothing is removed
	 * until the positive button is pressed with at least one code selected.
	 */
	public void remove() {
		final String[][] data = getDeleteDisplays();
		String[] displays = null;
		final String[] codes;
		// getDeleteDisplays returns null when the list is empty, and then no dialog is shown.
		if (data != null && data.length > 1) {
			codes = data[0];
			displays = data[1];
		} else {
			return;
		}
		final ArrayList<String> tobeRemList = new ArrayList<String>();
		new AlertDialog.Builder(this)
			.setTitle("Remove")
			.setMultiChoiceItems(displays, null,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							if (isChecked) {
								tobeRemList.add(codes[whichButton]);
							} else {
								tobeRemList.remove(codes[whichButton]);
							}
						}
					})
					.setPositiveButton("Remove Selected",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!tobeRemList.isEmpty()) {
										processRemove(tobeRemList);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();
	}

	/**
	 * Builds the parallel arrays [codes, names] from the loaded quotes. For isGcode quotes the
	 * code is the GUtil.dow_map value for the symbol, and it is null when the map has no entry.
	 */
	private String[][] getDeleteDisplays() {
		String data[][] = null;
		if (stockList != null && stockList.size() > 0) {
			data = new String[2][];
			String[] codes = new String[stockList.size()];
			String[] names = new String[stockList.size()];
			int count = 0;
			for (StockQuote quote : stockList) {
				String cd = quote.getSymbol();
				if (quote.isGcode) {
					cd = GUtil.dow_map.get(cd);
				}
				codes[count] = cd;
				names[count++] = quote.getName();
			}
			data[0] = codes;
			data[1] = names;
		}
		return data;
	}

	/**
	 * Removes each selected code from currString one at a time, then stores, reloads and shows a
	 * toast without a name.
	 */
	private void processRemove(ArrayList<String> tobeRemList) {
		for (String s : tobeRemList) {
			currString = Util.removeStockFromStr(currString, s);
		}
		storeState();
		loadStockData(currString);
		if (mode == 0) {
			displayToast(R.string.toast_stk_removed, null);
		} else {
			displayToast(R.string.toast_mkt_removed, null);
		}
	}

	public void topApps() {

	}

	/**
	 * May show an interstitial, then refetches the current list.
	 */
	public void refresh() {
		showInterstitialInside();
		loadStockData(currString);
	}

	/**
	 * Only runs when there are symbols. It sends the current string and a JSON map of code to name
	 * so the reorder screen can show names.
	 */
	public void reArrange() {
		if (currString != null && currString.trim().length() > 0) {
			Intent intent = new Intent(this, ReArrange.class);
			intent.putExtra("currString", currString);
			intent.putExtra("nameString", getNameStringForReArrange());
			startActivityForResult(intent, REQ_CODE_REARRANGE);
		}
	}

	/**
	 * The keys match getDeleteDisplays, except that an isGcode symbol with no map entry keeps its
	 * own symbol. A repeated key keeps the last name. Returns null when no quotes are loaded.
	 */
	private String getNameStringForReArrange() {
		if (stockList != null && stockList.size() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (StockQuote quote : stockList) {
				String key = quote.getSymbol();
				if (quote.isGcode && GUtil.dow_map.get(key) != null) {
					key = GUtil.dow_map.get(key);
				}
				map.put(key, quote.getName());
			}
			Gson gson = new Gson();
			return gson.toJson(map,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
		}
		return null;
	}

	public void exit() {
		handleBack();
	}

	/**
	 * Back and the exit menu both lead here. The dialog cannot be cancelled, so the activity
	 * finishes only through Leave.
	 */
	public void handleBack() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("Are you sure want to leave current screen?");
		alertDialogBuilder.setNeutralButton("Leave",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}

	public void goPro() {
		Util.displayUpgradeDialog(this, 0);
	}

	private void share() {
		Util.share(getResources().getString(R.string.stk_share_txt), getResources().getString(R.string.stk_share_email_subj), this);
	}

	/**
	 * Saves currString as the list for the current mode: it is kept untrimmed in memory and stored
	 * trimmed. commit writes synchronously.
	 */
	private void storeState() {
		if (currString != null) {
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (mode == 0) {
				stkString = currString;
				editor.putString(PREF_STK_STRING_KEY, currString.trim());
			} else {
				indxString = currString;
				editor.putString(PREF_MKT_STRING_KEY, currString.trim());
			}
			editor.commit();
		}
	}

	/**
	 * One fetch of the current list; onDestroy cancels it so that onCancelled runs instead of
	 * onPostExecute.
	 */
	private class StockListTask extends
			AsyncTask<String, Void, StockJSONResponse> {

		@Override
		protected void onCancelled() {
			stopProcessDialog();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only if the task has not been cancelled.
			if (!isCancelled()) {
				showProcessDialog();
			}
		}

		@Override
		protected StockJSONResponse doInBackground(String... params) {
			StockJSONResponse res = null;
			// The fetch reads the field currString. Mode 0 uses Util with the quote query
			// template, and other modes use GUtil. A null result (cancelled or offline) leads to
			// the error dialog.
			if (!isCancelled() && Util.isOnline(StockList.this)) {
				if (mode == 0) {
					String pipeLineTmpl = "select%20Symbol%2CName%2CLastTradePriceOnly%2CChange_PercentChange%2CErrorIndicationreturnedforsymbolchangedinvalid%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(#C#)";
					res = Util.getStockDataFromWeb(currString, pipeLineTmpl);
				} else {
					res = GUtil.getMarketDataFromWeb(currString);
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(StockJSONResponse result) {
			// The progress dialog is closed before the cancel check, so it never outlives the
			// task.
			stopProcessDialog();
			if (isCancelled()) {
				return;
			}
			// Only a non-empty quote list counts as success; otherwise an error dialog with Retry
			// is shown.
			if (result != null && result.getQuotes() != null
					&& result.getQuotes().size() > 0) {
				stockList = result.getQuotes();
				// Rows follow StockQuote's natural order, not the order in currString.
				Collections.sort(stockList);
				m_adapter.clear();
				m_adapter.notifyDataSetChanged();
				for (StockQuote quote : stockList) {
					m_adapter.add(quote);
				}
				// The timestamp is persisted, so the one-day gap also holds across restarts.
				if (System.currentTimeMillis() > lastNotiTime) {
					Util.displayToast(StockList.this,
							R.string.toast_notify_stockdet, null);
					// next hint no sooner than one day later
					lastNotiTime = System.currentTimeMillis() + 86400000L;
					Util.storeLongSharedPref(PREF_NAME, StockList.this,
							PREF_KEY_LASTNOTI_DET, lastNotiTime);
				}
				// On non-pro tablets the first load only builds the notification object; later
				// loads ask it to check.
				if (!isPro && isTab) {
					if (notiObj != null) {
						notiObj.checkForNotification(false);
					} else {
						notiObj = new StockNotiObject(StockList.this,
								PREF_KEY_TAB_NOTI);
					}
				} else {
					// Phones and pro builds reach this branch. A non-pro user with a known country
					// gets the country notification when it is due and five minutes have passed
					// since the last prompt; otherwise the rate prompt is considered.
					String country = mdr.commons.ad.StaticData.getCountry();
					if (!isPro && country != null) {
						if (stkCntryNotiObj == null) {
							stkCntryNotiObj = new StockCountryNotification(StockList.this, PREF_KEY_STOCK_COUNTRY_NOTI_OBJ,
									country);
						}

						if (stkCntryNotiObj.isNotiTime() && System.currentTimeMillis() - lastTimeDialogShown > 300000L) {
							stkCntryNotiObj.checkForNotification(false);
							// Recording the time here makes the rate prompt wait a further five
							// minutes.
							lastTimeDialogShown = System.currentTimeMillis();
						} else {
							checkForStockAppDialog();
						}
					} else {
						checkForStockAppDialog();
					}
				}
			} else {
				dialog = Util.getErrorDialog(
						getString(R.string.stklist_syserr_msg), StockList.this);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								loadStockData(currString);
							}
						});
				dialog.show();
			}
		}
	}

	/**
	 * Any open progress dialog is dismissed first, so at most one is showing.
	 */
	private void showProcessDialog() {
		stopProcessDialog();
		m_ProgressDialog = ProgressDialog.show(StockList.this, "",
				"Retrieving data ...", true);
	}

	/**
	 * Exceptions while dismissing are ignored, so teardown carries on.
	 */
	private void stopProcessDialog() {
		try {
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
				m_ProgressDialog.dismiss();
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		boolean ret = super.onCreateOptionsMenu(menu);
		if (menu != null) {
			MenuItem consentMenu = menu.findItem(R.id.menu_consent);
			// The consent item stays visible only for EEA users of the non-pro build.
			if (consentMenu != null && (!mdr.commons.ad.StaticData.isEEA() || isPro)) {
				consentMenu.setVisible(false);
			}
		}
		return ret;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_policy breaks out to the super call instead of returning true. The web, pro and
		// consent items are handled only in the non-pro build.
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;
		case R.id.menu_policy:
			mdr.util.Util.triggerPrivacyPolicy(this);
			break;
		case R.id.menu_remove:
			remove();
			return true;
		case R.id.menu_search:
			searchStock();
			return true;
		case R.id.menu_exit:
			exit();
			return true;
		case R.id.menu_rate:
			String pkgName = getPackageName();
			Log.d("StockList", "package:" + pkgName);
			Util.goToApp(pkgName, this);
			return true;
		case R.id.menu_share:
			share();
			return true;
		default:
			if (!isPro) {
				switch (item.getItemId()) {
				case R.id.menu_web:
					Util.showWebDialog(
							this,
							"http://news-updates.example");
					return true;
				case R.id.menu_stockspro:
					goPro();
					return true;
				case R.id.menu_consent:
					EEAUtil.triggerEEAConsent(this, true, null);
					return true;
				}
			}

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Every selection may show an interstitial. Tabs 0 and 1 switch mode and reload, and tab 2
	 * opens the portfolio; onResume later reselects the mode's tab.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		showInterstitialInside();
		switch (position) {
		case 0:
			changeMode(0, true);
			break;
		case 1:
			changeMode(1, true);
			break;
		case 2:
			Intent intent = new Intent(this, PortfolioActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, MoreApps.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	private void displayToast(int message, String name) {
		String msg = null;
		if (name != null) {
			msg = name + " : " + getResources().getString(message);
		} else {
			msg = getResources().getString(message);
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Does nothing when the mode is unchanged, which keeps repeated tab callbacks from reloading.
	 * load=false lets the caller do the load itself.
	 */
	public void changeMode(int newMode, boolean load) {
		if (this.mode != newMode) {
			this.mode = newMode;
			if (this.mode == 0) {
				currString = stkString;
			} else {
				currString = indxString;
			}
			if (load) {
				loadStockData(currString);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so a held key does not open the confirmation
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With no ad controller, exitOnComplete finishes the activity straight away.
	 */
	public void showInterstitial(boolean exitOnComplete) {
		if (ad != null) {
			ad.showInterstitial(exitOnComplete);
		} else {
			if (exitOnComplete) {
				finish();
			}
		}
	}

	/**
	 * Decides whether to show the rate prompt and returns true if it did. The first call records
	 * the time and sets NEW without prompting. Example: first check at T, then a check at T+10 min
	 * shows nothing. A check at T+16 min prompts once the session is over 90 s old and no prompt
	 * came in the last 5 min. After that, ACTIVE waits 345,600,000 ms (4 days).
	 */
	private boolean checkForStockAppDialog() {
		if (stkDialogType == STOCKDLG_TYPE_INACTIVE) {
			return false;
		}
		// Both values at 0 means they have not been loaded yet, so they are read once from
		// preferences.
		if (stkDialogTime == 0 && stkDialogType == 0) {
			stkDialogTime = getSharedPreferences(PREF_NAME, MODE_PRIVATE)
					.getLong(PREF_STOCK_LASTNOTI_KEY, stkDialogTime);
			stkDialogType = getSharedPreferences(PREF_NAME, MODE_PRIVATE)
					.getInt(PREF_STOCK_TYPE_KEY, stkDialogType);
		}
		if (stkDialogTime == 0) {
			stkDialogTime = System.currentTimeMillis();
			stkDialogType = STOCKDLG_TYPE_NEW;
			Util.storeLongSharedPref(PREF_NAME, this, PREF_STOCK_LASTNOTI_KEY,
					stkDialogTime);
			Util.storeIntSharedPref(PREF_NAME, this, PREF_STOCK_TYPE_KEY,
					stkDialogType);
		} else {
			long curr_time;
			if (stkDialogType == STOCKDLG_TYPE_NEW) {
				curr_time = System.currentTimeMillis();
				// first prompt: 15 minutes after the first check, 5 minutes
				// after any other dialog and 90 seconds into the session
				if ((curr_time - stkDialogTime) > 900000L &&
						((curr_time - lastTimeDialogShown) > 300000L) &&
						(curr_time - activityStartTime > 90000.0)) {
					showStockDialog();
					return true;
				}
			} else if (stkDialogType == STOCKDLG_TYPE_ACTIVE) {
				// repeated prompt: 4 days after the last one
				curr_time = System.currentTimeMillis();
				if ((curr_time - stkDialogTime) >= 345600000L
						&& ((curr_time - lastTimeDialogShown) > 300000L) &&
						(curr_time - activityStartTime > 90000.0)) {
					showStockDialog();
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Shows the rate prompt. Rate and Never set INACTIVE and persist it. Later persists ACTIVE
	 * with the show time, which restarts the 4-day wait. Dismissing without a button persists
	 * nothing.
	 */
	private void showStockDialog() {
		lastTimeDialogShown = System.currentTimeMillis();
		AlertDialog alertDialog = new AlertDialog.Builder(StockList.this)
				.create();
		alertDialog.setTitle(getResources()
				.getString(R.string.stk_dialog_rate_title));
		alertDialog.setMessage(getResources().getString(
				R.string.stk_dialog_rate_txt));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stkDialogType = STOCKDLG_TYPE_INACTIVE;
						storeStkDlgPrefs();
						Util.goToApp(getPackageName(), StockList.this);
					}

				});
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Never",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stkDialogType = STOCKDLG_TYPE_INACTIVE;
						storeStkDlgPrefs();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeStkDlgPrefs();
					}
				});
		// The new state is set in memory before showing, so checks in this session see ACTIVE even
		// if no button is pressed.
		this.stkDialogType = STOCKDLG_TYPE_ACTIVE;
		this.stkDialogTime = System.currentTimeMillis();
		alertDialog.show();
	}

	private void storeStkDlgPrefs() {
		Util.storeLongSharedPref(PREF_NAME, this, PREF_STOCK_LASTNOTI_KEY,
				stkDialogTime);
		Util.storeIntSharedPref(PREF_NAME, this, PREF_STOCK_TYPE_KEY,
				stkDialogType);
	}

	/**
	 * On return from the portfolio tab, the current mode's tab is selected again. Because the mode
	 * is unchanged this does not reload, though it may show an interstitial. Exceptions are
	 * ignored.
	 */
	@Override
	protected void onResume() {
		try {
			ActionBar bar = getActionBar();
			if (bar.getSelectedNavigationIndex() > 1) {
				bar.setSelectedNavigationItem(mode);
			}
		} catch (Exception ex) {

		}
		super.onResume();
		if (ad != null) {
			ad.resume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	/**
	 * Releases the ad controller, closes both dialogs and cancels a running fetch, so no result is
	 * delivered to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (ad != null) {
			ad.destroy();
		}
		stopProcessDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			if (stkListTask != null && !stkListTask.isCancelled()) {
				stkListTask.cancel(true);
			}
		} catch (Exception ex) {
		}
		super.onDestroy();

	}

	/**
	 * Forwards pause and the start, stop and resume lifecycle events to the ad controller when one
	 * exists.
	 */
	@Override
	protected void onPause() {
		if (ad != null) {
			ad.pause();
		}
		super.onPause();
	}

	/**
	 * Does nothing when ads were not set up, for example in pro builds or when setup failed.
	 */
	public void showInterstitialInside() {
		if (ad != null) {
			ad.showInterstitialInside();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (ad != null) {
			ad.start();
		}
	}

	@Override
	public void onStop() {
		if (ad != null) {
			ad.stop();
		}
		super.onStop();
	}

}
