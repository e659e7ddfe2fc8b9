/*
 * Shows the user's saved stock or market list with live quotes, and lets the user add, remove,
 * reorder and open entries. Two comma-separated lists of quoted codes are kept in the activity's
 * preferences, one for mode 0 (stocks) and one for mode 1 (markets), and currString holds the list
 * of the active mode. Edits change currString, storeState copies it back to the mode's field and
 * preference, and loadStockData starts a fresh StockListTask. On creation, preLoadGNewCodesVolley
 * first looks up missing codes through parallel Volley requests, and only when the last one
 * finishes does checkForCalling start the first load. The task fills the adapter on the UI thread
 * and, in dual-pane layouts, refreshes the details pane through showDetails.
 */
package mdr.stocks.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mdr.marketspro.GUtil;
import mdr.marketspro.gnew.GNewCodeStore;
import mdr.marketspro.gnew.GNewUtil;
import mdr.stock.commons.Constants;
import mdr.stock.commons.ReArrange;
import mdr.stock.commons.Settings;
import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockListAdapter;
import mdr.stock.commons.StockNotiObject;
import mdr.stock.commons.StockQuote;
import mdr.stocks.AddStock;
import mdr.stocks.Details;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;
import mdr.util.Util;

@SuppressWarnings("deprecation")
public class StockListFragment extends Fragment implements
         Constants {

	/**
	 * Stored flag for alphabetical sorting. It is written on first launch, when it is missing, and
	 * whenever ReArrange returns a different choice.
	 */
	private static final String PREF_SORT_STOCKLIST_KEY = "pref_sort_stock_list_key";
	
	/**
	 * Preference key for nameMap, saved as a JSON object string by storeState.
	 */
	private static final String PREF_NAME_MAP_STRING_KEY = "pref_key_nameMap_String";

	/**
	 * Preference key for the market list (mode 1), stored in the same quoted, comma-separated form
	 * as the stock list.
	 */
	private static final String PREF_MKT_STRING_KEY = "pref_key_mktString";

	/**
	 * Preference key for the stock list (mode 0), stored as quoted codes joined by commas, for
	 * example 'ABC','XYZ'.
	 */
	private static final String PREF_STK_STRING_KEY = "pref_key_stockString";
	
	static final String PREF_NAME = "pref_stocklist_tab";

	/**
	 * Preference key passed to StockNotiObject when checkForStockAppDialog creates it.
	 */
	static final String PREF_KEY_NOTI_OBJ = "pref_key_noti_stocklist_tab";
	
	/**
	 * Key for lastNotiTime, the epoch-millisecond time after which the daily details hint toast
	 * may show again.
	 */
	static final String PREF_KEY_LASTNOTI_DET = "prefKey_LastNotifDetails";
	
	/**
	 * Starting at 0 means the hint shows on the first successful load when no stored time exists.
	 */
	long lastNotiTime = 0;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	protected static final int REQ_CODE_ADDSTK = 0;
	protected static final int REQ_CODE_REARRANGE = 1;
	protected static final int REQ_CODE_SETTINGS = 2;
	/**
	 * Set when the package name ends with "pro". Only builds where it stays false run
	 * checkForStockAppDialog after a load.
	 */
	private boolean isPro = false;

	private ProgressDialog  m_ProgressDialog = null; 
	private ProgressBar progressBar = null;
	/**
	 * Bound to stkListView. onPostExecute clears it and re-adds the fetched quotes in display
	 * order.
	 */
	StockListAdapter m_adapter = null;
    /**
     * Created on the first call to checkForStockAppDialog and reused on later calls.
     */
    StockNotiObject notiObj;
    

	/**
	 * Most recent quote task, kept so onDestroy can cancel it.
	 */
	private StockListTask stkListTask;
	private ArrayList<StockQuote> stockList;
	private ListView stkListView;

	/**
	 * Saved stock list (mode 0). storeState updates it when mode is 0.
	 */
	protected String stkString = "";
	/**
	 * Saved market list (mode 1). storeState updates it when mode is 1.
	 */
	private String indxString = "";
	/**
	 * List of the active mode. Every add, remove and reorder works on this string, and storeState
	 * copies it back to stkString or indxString.
	 */
	private String currString = "";
    /**
     * 0 shows stocks, 1 shows markets. Only changeMode changes it.
     */
    private int mode = 0;
    /**
     * Row shown in the details pane. It is saved across recreation and reset to 0 when the mode
     * changes.
     */
    private int mCurCheckPosition;
         
	/**
	 * Maps a stored code to a display name chosen when the entry was added. It is persisted as
	 * JSON and applied in onPostExecute.
	 */
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	/**
	 * setDisplayPreference derives both flags. Name display is on for any preference containing
	 * "N", and code-plus-name display is on only for "CN".
	 */
	private boolean isNameDisplay = false;
	private boolean isNameCodeDisplay = false;
	/**
	 * True when the host layout has a visible details container, so details open in place instead
	 * of in a new activity.
	 */
	private boolean mDualPane = false;
	/**
	 * Connection-error dialog, kept so onDestroy can dismiss it.
	 */
	private AlertDialog dialog;
	private boolean isCid = true;
	private boolean isHybrid = false;
	
	/**
	 * Exchange suffixes, each including its leading dot, that are cut from displayed symbols.
	 */
	private List<String> suffixList = null;
	private boolean isStockListSorted = false;
	/**
	 * Created the first time lookups are needed, reused afterwards, and stopped in onDestroy.
	 */
	RequestQueue queue;

	/**
	 * Set in onStop when pending lookups were cancelled while no quotes were shown.
	 */
	private boolean isLookupCancelled = false;
	
    /*
    * (non-Javadoc)
    * @see android.app.Fragment#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("**TAG***","StockListFragment:onCreate");
        super.onCreate(savedInstanceState);
   }

   /*
    * (non-Javadoc)
    * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
	   Log.d("**TAG***","StockListFragment:onCreateView");
       // The view is inflated without attaching it, because the fragment manager adds the returned
       // view to container itself.
       return inflater.inflate(R.layout.stocklist_main, container, false);
   }
	
	
   /*
    * (non-Javadoc)
    * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
    */
	@Override 
   public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState); 
    	Log.d("**TAG***","StockListFragment:onActivityCreated");
       	        
        // Dual-pane mode depends only on whether the host activity has a visible details
        // container.
        View detailsFrame = getActivity().findViewById(R.id.details);
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        
        // The saved mode goes into curMode and mode is left as it is, so checkForCalling can tell
        // whether a switch is needed before loading.
        int curMode = mode;
        // Restore mode and checked position when the fragment is recreated.
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            curMode = savedInstanceState.getInt("mode");
    		mCurCheckPosition = savedInstanceState.getInt("mCurCheckPosition", 0);

        }
		if (getActivity().getPackageName().endsWith("pro")) {
			isPro = true;
		}
		
		// Keeps 0 when nothing is stored, so the hint is due at once.
		lastNotiTime = getActivity().getPreferences(android.content.Context.MODE_PRIVATE).getLong(PREF_KEY_LASTNOTI_DET, lastNotiTime);

		progressBar = getView().findViewById(R.id.progress_bar);
      
        // Attach the array adapter to the stock list view
        stockList = new ArrayList<StockQuote>();
        m_adapter = new StockListAdapter(getActivity(), R.layout.stocklist_row, stockList);
        stkListView = getView().findViewById(R.id.stock_listview);
        
        stkListView.setAdapter(m_adapter);
        stkListView.setItemsCanFocus(false);

        stkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A click can arrive after the host has gone, hence the null check. The
				// interstitial is shown only for a StockListTab host, before the details open.
				Activity activity = StockListFragment.this.getActivity();
				if (activity != null && activity instanceof StockListTab) {
    				((StockListTab) activity).showInterstitialInside();
				}
				showDetails(position);
			}
		});
        
        // Single-choice mode lets showDetails mark the row whose details are shown beside the
        // list.
        if (mDualPane) {
            stkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } 
		
		// Sort default: with no stored list (first launch), sorting is turned on; with stored
		// lists but no sort flag, it is off. In both cases the chosen value is written at once, so
		// later launches read it directly.
		boolean prefContains = false;
		SharedPreferences sharedPreferences = getActivity().getPreferences(android.content.Context.MODE_PRIVATE);
		if(sharedPreferences.contains(PREF_STK_STRING_KEY) || sharedPreferences.contains(PREF_MKT_STRING_KEY)){
			prefContains = true;
		}
		if(prefContains){
			if(sharedPreferences.contains(PREF_SORT_STOCKLIST_KEY)){
					isStockListSorted = sharedPreferences.getBoolean(PREF_SORT_STOCKLIST_KEY, isStockListSorted);
			}
			else{
					isStockListSorted = false;
					storeSortingPreference();
				}
		}
		else{
				isStockListSorted = true;
				storeSortingPreference();
		}
		
		//reading from shared preference
		stkString = sharedPreferences.getString(PREF_STK_STRING_KEY, getString(R.string.base_stk_string));
		indxString = sharedPreferences.getString(PREF_MKT_STRING_KEY, getString(R.string.base_indx_string));
		String nmString = sharedPreferences.getString(PREF_NAME_MAP_STRING_KEY,getString(R.string.base_name_map_string));
		// read the display preference from preference manager.
		setDisplayPreference();
		
		// Read here, but doInBackground reads the same boolean resource again on its own.
		isHybrid = getResources().getBoolean(R.bool.is_hybrid_data);
   		suffixList = Arrays.asList(getResources().getStringArray(R.array.y_search_suffix));
   		
		// The promo row is shown only when a boolean resource enables it. Tapping its text opens a
		// store dialog for the "mdr.options" package.
		if (getResources().getBoolean(R.bool.is_option_promo)) {
			View view = getView().findViewById(R.id.option_promo);
			view.setVisibility(View.VISIBLE);
			 TextView textView = getView().findViewById(R.id.option_txt);
			 textView.setClickable(true);
			 textView.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
				public void onClick(View view) {
					
					Util.displayPlayStoreDialog(getActivity(), getString(R.string.option_promo_dialog_title),
							getString(R.string.option_promo_dialog_text), "Cancel", "Go to App!!", "mdr.options");
				 	
				}
	        });
		}

		
		// Only non-blank JSON replaces the empty map the field starts with.
		if (nmString!= null && nmString.trim().length() > 0) {
			setNameMap(nmString);
		}
        // currString follows the fragment's current mode, not curMode. When the two differ,
        // checkForCalling switches navigation instead of loading this list.
        if (mode == 0) 
        	currString = stkString;
        else
        	currString = indxString;
        
        // The first quote load waits until code lookups finish; preLoadGNewCodesVolley ends in
        // checkForCalling in every path.
        preLoadGNewCodesVolley(curMode);
           
   }

	/**
	 * Called once lookups are done. When curMode is already active it loads currString; otherwise
	 * it only selects the action-bar navigation item for curMode and loads nothing here.
	 */
	private void checkForCalling(int curMode) {
		if (curMode == mode) {
		     loadStockData(currString);
		}
		else {
		     getActivity().getActionBar().setSelectedNavigationItem(curMode);
		}
	}

	@SuppressWarnings("deprecation")
	private void loadStockData(String stkString) {
		
		Log.d("**TAG***","StockListFragment:loadStockData:mode:" + mode);
		// A blank list has nothing to fetch, so the adapter and list are emptied instead of
		// starting a task.
		if (stkString != null && stkString.trim().length() > 0) {
			if (HTTPUtil.isOnline(getActivity())) {				
				// A new task is created each time because an AsyncTask instance can be executed
				// only once.
				stkListTask = new StockListTask();
				stkListTask.execute(stkString);
			} else {
				// Retry calls this method again with the same list, so the dialog appears again
				// while the device is still offline.
				dialog = mdr.stock.commons.Util.getErrorDialog(getString(R.string.dialog_conn_error), getActivity());
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						loadStockData(stkString);
					}
				});
				dialog.show();
			}
		} else {
			if (m_adapter != null) {
				m_adapter.clear();
				stockList.clear();
			}
		}
	}
	
	/**
	 * Helper function to show the details of a selected item, either by
	 * displaying a fragment in-place in the current UI, or starting a
	 * whole new activity in which it is displayed.
	 */
	@SuppressWarnings("deprecation")
	protected void showDetails(int index) {
		// Choosing the row: with 5 rows, index 3 shows row 3. Index 7 with a saved position of 2
		// keeps row 2. Index 7 with a saved position of 6 falls back to row 0.
		if (stkListView != null) {
			if (stkListView.getCount() > index) {
	    		mCurCheckPosition = index;
	    	}
	    	else if (stkListView.getCount() <= mCurCheckPosition) {
	    		mCurCheckPosition = 0;
	    	}
			StockQuote quote =  (StockQuote) stkListView.getItemAtPosition(mCurCheckPosition);
			if (quote != null) {
		        // Check what fragment is currently shown, replace if needed.
		        Bundle args = new Bundle();
		        // The same arguments serve the in-place DetailsFragment and the Details activity.
		        // The name is added only when names are displayed and one is stored, and
		        // isSource_G is set false only when isFromNewY() is true.
		        args.putString("stk_symbol", quote.getSymbol());
		        if (isNameDisplay && nameMap.containsKey(quote.getSymbol())) {
		        	args.putString("stk_name", nameMap.get(quote.getSymbol()));
		        }
		        args.putBoolean("stk_isdow", quote.isGcode);
		        if (quote.isFromNewY()) {
		        	args.putBoolean("isSource_G", false);
		        }
		        
		        
		        if (mDualPane) {
		            // Make sure list item is selected
		            stkListView.setItemChecked(mCurCheckPosition, true);
		        	
		        	// If the pane already shows this symbol, it is reloaded in full. Otherwise a
		        	// new DetailsFragment replaces it with a fade transition.
		        	DetailsFragment existingDetailsFragment = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
		        	if (existingDetailsFragment != null
		        			&& !existingDetailsFragment.isDetached() && existingDetailsFragment.getReqSymbl().equals(quote.getSymbol())) {
		        		existingDetailsFragment.loadDetails(DetailsFragment.TYPE_FULL);
		        	}
		        	else {
		        		DetailsFragment detailsFragment = new DetailsFragment();
		        		detailsFragment.setArguments(args);

		        		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		        		ft.replace(R.id.details, detailsFragment);
		        		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		        		ft.commit();
		        	}
		        	  
		        } else {
		            // Otherwise we need to launch a new activity to display
		            // the details of the selected item.
		        	Intent intent = new Intent(getActivity(), Details.class);
		            intent.putExtras(args);
		            // With FLAG_ACTIVITY_CLEAR_TOP, if a Details activity is already in the task,
		            // the activities above it are closed instead of another copy being stacked.
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
		        }
				
			}
		}
	}

	public void searchStock() {
		Class<?> actClass;
		try {
			// The add screen's class is named by a string resource. AddStock is used when
			// Class.forName cannot find that class.
			actClass = Class.forName(getString(R.string.activity_class_add_stock));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			actClass = AddStock.class;
		}
		Intent intent = new Intent(getActivity(), actClass);
		intent.putExtra("type", mode); // type from 0 = stock, 1 = Market.
		startActivityForResult(intent, REQ_CODE_ADDSTK);
	}
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("**TAG***","StockListFragment:onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		// changeMode runs first, without loading, so addStock appends to the list of the new mode;
		// addStock then stores and reloads it. A change_mode of -1 (the default when absent) keeps
		// the current mode.
		if (requestCode == REQ_CODE_ADDSTK ) {
				if (Activity.RESULT_OK == resultCode) {
					
					String addStk = data.getStringExtra("addStk");
					String addName = data.getStringExtra("addName");
					int newmode = data.getIntExtra("change_mode", -1);
					if (newmode >= 0) {
						changeMode(newmode, false);
						getActivity().getActionBar().setSelectedNavigationItem(newmode);
						
					}
					
					 addStock(addStk,	addName);
					
				}
			
		} else if (requestCode == REQ_CODE_REARRANGE) {
					if (Activity.RESULT_OK == resultCode) {
				
						// The reordered list replaces currString only when it is non-blank. The
						// sort flag is written only when it differs from the current one.
						String curStr = data.getStringExtra("currString");
						if (curStr != null && curStr.trim().length() > 0) {
			   				currString = curStr.trim();
			   				loadStockData(currString);
			   				storeState();
						}
						
						boolean isSorted = data.getBooleanExtra("isAlphaSort",isStockListSorted);
						if (isStockListSorted != isSorted) {
							isStockListSorted = isSorted;
							storeSortingPreference();
						}
						
					}
				} else if (requestCode == REQ_CODE_SETTINGS) {
					// Settings can change the name and code display, so the flags are read again
					// and quotes reloaded to rebuild the labels.
					if (Activity.RESULT_OK == resultCode) {
						setDisplayPreference();
						loadStockData(currString);
					}
				}	
		
	}

	 /**
	  * Blank codes are ignored. A non-null name is stored even when the code is already listed.
	  */
	 private void addStock(String addStk, String addName) {
		if (addStk != null && addStk.trim().length() > 0) {
			if (addName != null) {
				nameMap.put(addStk, addName);
			}
			// Codes are matched with their quotes, so adding "AB" is not mistaken for the existing
			// "'ABC'". With currString 'ABC','XYZ', adding XYZ only shows the "exists" toast and
			// reloads. Adding DEF gives 'ABC','XYZ','DEF'.
			String addCode = "'"+ addStk +"'";
			if (currString != null && currString.contains(addCode)) {
   				displayToast(R.string.toast_stk_exist,addStk);
   				loadStockData(currString);
   				storeState();
			}
   			else {
	   			if (currString != null && currString.trim().length() > 0) {
	   				currString = currString + "," + addCode;
	   			} else {
	   				currString = addCode;
	   			}
	   			storeState();
	   			
	   			if (mode == 0) {
	   				displayToast(R.string.toast_stk_added,addStk);
	   			}
	   			else {
	   				displayToast(R.string.toast_mkt_added, addStk);
	   			}
	
	   			loadStockData(currString);
   			}
		}
	}

	/**
	 * Builds a multi-choice dialog from the loaded quotes and returns at once when none are
	 * loaded. Checking an item adds its code to tobeRemList and unchecking removes it. Only the
	 * positive button with a non-empty selection changes anything, and Cancel does nothing.
	 */
	public void remove() {
		final String[] codes;
		final String[] displays;
		String[][] deleteDisplays = getDeleteDisplays();
		
		if (deleteDisplays != null && deleteDisplays.length > 1) {
			codes = deleteDisplays[0];
			displays = deleteDisplays[1];
		} else {
			return;
		}
		// Each checked code is added once and removed on uncheck, so the list ends up matching the
		// checked items.
		final ArrayList<String> tobeRemList = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).
		setTitle("Remove").setMultiChoiceItems(displays, null, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					tobeRemList.add(codes[which]);
				} else {
					tobeRemList.remove(codes[which]);
				}
			}
		} ).setPositiveButton("Remove Selected", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!tobeRemList.isEmpty()) {
					processRemove(tobeRemList);
				}
			}

		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create().show();
	}
	
	/**
	 * Returns {codes, displays}, both aligned by index with stockList, or null when the list is
	 * empty.
	 */
	private String[][] getDeleteDisplays() {
		String[] codes;
		String[] displays;
		String[][] deleteDisplays = null;

		if (stockList != null && stockList.size() > 0) {
			deleteDisplays = new String[2][];
			displays = new String[stockList.size()];
			codes = new String[stockList.size()];
			int i = 0;
			for (StockQuote quote : stockList) {
				String code = quote.getSymbol();
				// For Gcode quotes, the symbol is replaced by its GUtil.dow_map value when one
				// exists.
				if (quote.isGcode && GUtil.dow_map.get(code) != null) {
					code = GUtil.dow_map.get(code);
				}
				codes[i] = code ;
				// The display text is the label onPostExecute already set as the quote name.
				displays[i] = quote.getName();
				i++;
			}
			deleteDisplays[0] = codes;
			deleteDisplays[1] = displays;
		}
		return deleteDisplays;
	}

	/**
	 * Removes each selected code, then stores, reloads and shows a single toast for the whole
	 * batch.
	 */
	private void processRemove(ArrayList<String> tobeRemList) {
		for (String value : tobeRemList) {
			// When currString does not contain the quoted code, Util.getGcodeforYcode may supply
			// the key it is stored under. That key is then used both for the removal and for the
			// nameMap entry.
			if (!currString.contains("'"+ value+"'")) {
				String mapKey = mdr.stock.commons.Util.getGcodeforYcode(currString, value);
				if (mapKey != null) {
					value = mapKey;
				}
			}
			currString = mdr.stock.commons.Util.removeStockFromStr(currString, value);
			if (nameMap.containsKey(value) ) {
				nameMap.remove(value);
			}
		}
		storeState();
		loadStockData(currString);
		if (mode == 0) { // type from 0 = stock, 1 = Market.
			displayToast(R.string.toast_stk_removed, null);
		}
		else {
			displayToast(R.string.toast_mkt_removed, null);
		}
	}

	public void refresh() {
		loadStockData(currString);
		
	}
		
	@SuppressWarnings("deprecation")
	public void exit() {
		mdr.stock.commons.Util.handleBack(getActivity());
	}

	public void goPro() {
		mdr.stock.commons.Util.displayUpgradeDialog(getActivity(),0);
	}

	private void share() {
		mdr.stock.commons.Util.share(getResources().getString(R.string.stk_share_txt), getResources().getString(R.string.stk_share_email_subj), getActivity());
		
	}
	
	
	/**
	 * Passes the current list, the JSON names when names are shown, and the sort flag. The result
	 * comes back under REQ_CODE_REARRANGE.
	 */
	public void reArrange() {
		Intent intent = new Intent(getActivity(), ReArrange.class);
		intent.putExtra("currString", currString);
		if (isNameDisplay) {
			intent.putExtra("nameString", getNameString());
		}
		intent.putExtra("isAlphaSortChecked", isStockListSorted);
		startActivityForResult(intent, REQ_CODE_REARRANGE);
		
	}

	public void settings() {
		startActivityForResult(new Intent(getActivity(), Settings.class), REQ_CODE_SETTINGS);
		
	}


   /**
    * A null currString writes nothing. Otherwise the active list is copied to its mode field and
    * trimmed key, nameMap is written as JSON, and commit saves synchronously.
    */
   private void storeState() {
	   if (currString == null)
		   return;
	   SharedPreferences.Editor editor = getActivity().getPreferences(android.content.Context.MODE_PRIVATE).edit();
	   
	   if (mode == 0) {
		   stkString=currString;
		   editor.putString(PREF_STK_STRING_KEY, stkString.trim());
	   }
	   else {  	   
		   indxString=currString;
		   editor.putString(PREF_MKT_STRING_KEY, indxString.trim());		   
	   }
	   if (nameMap != null) {
		   editor.putString(PREF_NAME_MAP_STRING_KEY, getNameString());
	   }
		   
	   editor.commit();	   
   }

   /**
    * Saves the sort flag on its own, so it persists without rewriting the lists.
    */
   private void storeSortingPreference(){
	   SharedPreferences.Editor editor = getActivity().getPreferences(android.content.Context.MODE_PRIVATE).edit();
	   editor.putBoolean(PREF_SORT_STOCKLIST_KEY, isStockListSorted);
	   editor.commit();
   }

	/**
	 * onActivityCreated reads these back into curMode and mCurCheckPosition.
	 */
	@Override 
    public void onSaveInstanceState(Bundle outState) {
		Log.d("**TAG***","StockListFragment:onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        outState.putInt("mCurCheckPosition", mCurCheckPosition);
    }

	/**
	 * Parses a JSON object such as {"ABC":"Some name"} into a new map that replaces nameMap.
	 */
	private void setNameMap(String nmString) {
		Gson gson = new Gson();
		Type token = new TypeToken<HashMap<String, String>>() {
			}.getType();
		this.nameMap = gson.fromJson(nmString, token);
	}
	
	/**
	 * Inverse of setNameMap: turns nameMap back into a JSON object string.
	 */
	private String getNameString() {
		Gson gson = new Gson();
		Type typeOfTarget = new TypeToken<HashMap<String, String>>() {
		}.getType();
		return gson.toJson(nameMap, typeOfTarget);
	}

	/**
	 * Does nothing when newMode equals mode. Otherwise it resets the selection, since rows differ
	 * between lists, and points currString at the other list; with isLoad false the caller must
	 * load. It returns the mode now in effect either way.
	 */
	public int changeMode( final int newMode, boolean isLoad) {
		if (mode != newMode) {
			mCurCheckPosition = 0;
	   		mode = newMode;
			
				if (mode == 0) 
		        	currString = stkString;
		        else
		        	currString = indxString;
				if (isLoad) {
			   		loadStockData(currString);
				}

		}
		return mode;
	}

	@SuppressWarnings("deprecation")
	private void showProcessDialog() {
		// progressBar stays null until onActivityCreated finds it, so early calls do nothing.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void stopProcessDialog() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void storeStkDlgPrefs() {
	}
	
	@SuppressWarnings("deprecation")
	private void displayToast(int resId, String codeInfo) {
        String toastMessage;
        if (codeInfo != null) {
            toastMessage = codeInfo + " : " + getResources().getString(resId); 
        } else {
            toastMessage = getResources().getString(resId); 
        }

        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
	}
	
	protected void showStockDialog() {
	}
	
	/**
	 * Shows the progress bar, fetches quotes off the UI thread using currString and mode as they
	 * are when it runs, and rebuilds the list rows on the UI thread.
	 */
	private class StockListTask extends AsyncTask<String, Void, StockJSONResponse> {
		
		@Override
		protected void onCancelled() {
			// After cancellation onPostExecute does not run, so the progress bar is hidden here.
			Log.d("**TAG***","StockListTask:onCancelled");
			stopProcessDialog();
			super.onCancelled();
		}
		
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			Log.d("**TAG***","StockListTask:onPreExecute");
			if (!isCancelled()) {
    			showProcessDialog();
			}
		}
		
		@SuppressWarnings("unused")
		@Override
		protected StockJSONResponse doInBackground(String... params){
			Log.d("**TAG***","StockListTask:doInBackground");
        	StockJSONResponse stockJSONResponse = null;
        	
        	if (!isCancelled()) {
        		                    
            	// A string resource picks the data source. "G" uses GNewUtil with the hybrid flag
            	// and falls back to getYQuoteDataForGString when the result is null or empty. Any
            	// other value uses getStockDataFromWeb with a query template in mode 0 and
            	// GUtil.getMarketDataFromWeb in mode 1.
            	if("G".equalsIgnoreCase(getString(R.string.stk_data_source))) {
            		long startTime = System.currentTimeMillis();
	            	stockJSONResponse = GNewUtil.getIndividualDataFromG(currString, getResources().getBoolean(R.bool.is_hybrid_data));
					Log.d("perfTime","total time"+(System.currentTimeMillis() - startTime));
	            	if (stockJSONResponse == null || stockJSONResponse.getQuotes() == null || stockJSONResponse.getQuotes().size() == 0) {
	            		stockJSONResponse = mdr.stock.commons.Util.getYQuoteDataForGString(currString, null);
	            	}

            	}
            	else if (mode == 0) {
                    stockJSONResponse = mdr.stock.commons.Util.getStockDataFromWeb(currString,
        											 				"select%20Symbol%2CName%2CLastTradePriceOnly%2CChange_PercentChange%2CErrorIndicationreturnedforsymbolchangedinvalid%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(#C#)");
                } else {
                	stockJSONResponse = GUtil.getMarketDataFromWeb(currString);
                }
        	} else {
    			stopProcessDialog();
    		}

            return stockJSONResponse;
		}
		
		
    	@Override
    	protected void onPostExecute(StockJSONResponse stockJSONResponse) {
    		Log.d("**TAG***","StockListTask:onPostExecute");
    		stopProcessDialog();
        	// Only a non-empty response from a task that is not cancelled, while the host is still
        	// attached, replaces the rows; otherwise the current rows stay.
        	if (!isCancelled() && getActivity() != null && stockJSONResponse != null && stockJSONResponse.getQuotes() != null && stockJSONResponse.getQuotes().size() > 0) {
                
                stockList = stockJSONResponse.getQuotes();
                                
                m_adapter.clear();
				m_adapter.notifyDataSetChanged();

				for (StockQuote quote : stockList) {
					 String name = quote.getName();
						// A stored display name overrides the name the quote arrived with.
						if (nameMap.containsKey(quote.getSymbol())) {
							name = nameMap.get(quote.getSymbol());
						}
						String symbol = quote.getSymbol();
						// Symbols containing ':' are shown with the quote's own name instead.
						if (symbol.contains(":")) {
							symbol = quote.getName();
						}
						
						// Strip known exchange suffixes from the symbol
						if (symbol != null && symbol.contains(".")) {
							// The suffix starts at the last dot. "ABC.XY" becomes "ABC" when ".XY"
							// is listed; an unlisted suffix is kept.
							if (suffixList != null && suffixList.contains(symbol.substring(symbol.lastIndexOf(".")))
								) {
								symbol = symbol.substring(0, symbol.lastIndexOf("."));
							}
						}
					 
						// The name field becomes the label: name only, "symbol-name" (for example
						// "ABC-Some name") in code-plus-name mode, or the symbol alone.
						if (isNameDisplay) {
							if (!isNameCodeDisplay) {
								quote.setName(name);
							} else {
								quote.setName(symbol + "-" + name);
							}
						} else {
							quote.setName(symbol);
						}
						                	
                }
                
				// Sorting happens when a resource forces it or the user chose it. It uses
				// StockQuote's natural order, after the names above have been rewritten.
				if (getResources().getBoolean(R.bool.is_list_sorting)
						|| isStockListSorted) {
    				Collections.sort(stockList);
				}
    				for (StockQuote quote : stockList) {
						m_adapter.add(quote);
    				}
    				
				// If it is a dual pane, show details for the selected item.
				if (mDualPane) {
					showDetails(mCurCheckPosition);
				}

            	// The hint shows once, and the next one is pushed 86,400,000 ms (24 hours) ahead
            	// and stored, so repeated loads within that day show nothing.
            	if (System.currentTimeMillis() > lastNotiTime ) {
        			mdr.stock.commons.Util.displayToast(getActivity(), R.string.toast_notify_stockdet, null);
        			lastNotiTime = System.currentTimeMillis() + 86400000L; // 1 day.
        			mdr.stock.commons.Util.storeLongSharedPref(getActivity(),PREF_KEY_LASTNOTI_DET, lastNotiTime);
        		}
				// Only builds whose package name does not end in "pro" reach the StockNotiObject
				// check.
				if (!isPro) {
					checkForStockAppDialog();	
				}
			
        	}

    	}
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Hides progress, closes the error dialog, cancels the task with interruption and stops
		// the Volley queue; exceptions from cancel are ignored.
		stopProcessDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			if (stkListTask != null && !stkListTask.isCancelled()) 
			{
				stkListTask.cancel(true);
			}
		}catch (Exception e) {
		}
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isLookupCancelled) {
			isLookupCancelled = false;
			// Passing the current mode as curMode makes checkForCalling load directly once the
			// restarted lookups finish.
			preLoadGNewCodesVolley(mode);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {
		stopProcessDialog();
		
		// cancel all pending Volley requests
		if (queue != null) {
			// The filter accepts every request, so all pending lookups are dropped when the
			// fragment stops. Their callbacks then never reach checkForCalling, so while no
			// quotes are shown, onStart starts the lookups again.
			queue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			isLookupCancelled = stockList == null || stockList.size() == 0;
		}
		super.onStop();
	}

	/**
	 * Gives the host the active list string, in the same quoted, comma-separated form.
	 */
	public String getCurrString() {
		return currString;
	}
	
	public ListView getStkListView(){
		return stkListView;
	}

	/**
	 * The preference defaults to a string resource. For example, "C" shows codes only, "N" names
	 * only, and "CN" both.
	 */
	private void setDisplayPreference() {
		if (getActivity() != null){
			String displayPref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_key_stklist_settings",this.getString(R.string.stocklist_stock_display));
			if ( displayPref != null){
				isNameDisplay = isNameCodeDisplay = false; // reset before applying the current preference
				
				if(displayPref.contains("N")){
					isNameDisplay = true;
				}
				if("CN".equalsIgnoreCase(displayPref)){
					isNameCodeDisplay = true;
				}
			}
		}
	}

	/**
	 * Resolves missing Google codes for all stored symbols before loading the list.
	 * @param curMode
	 */
	private void preLoadGNewCodesVolley(final int curMode) {
		// Lookups run only while no quotes are shown. Otherwise it goes straight to
		// checkForCalling.
		if (stockList == null || stockList.size() == 0) {
			Log.d("Volley","Volley Preloading Starts");
			showProcessDialog();
			
			
			final long startTime = System.currentTimeMillis();
			// Both lists are merged and unquoted: stock 'A','B' and market 'I' give "A,B,I", which
			// splits into three codes.
			String concat = (stkString + "," + indxString).replace("'", "");
			String[] split = concat.split(",");
			// The counter is raised while requests are built, before any is queued, so no callback
			// can bring it to zero early. Each success or error lowers it once, and the callback
			// that reaches 0 calls checkForCalling.
			final AtomicInteger countCall = new AtomicInteger(0);
			GNewCodeStore store = GNewCodeStore.getInstance();
			ArrayList<StringRequest> requests = new ArrayList<StringRequest>();
			for (final String currCode : split) {
				// Only codes the shared store has not resolved get a request.
				if (!store.isGNewIndividualFound(currCode)) {
					countCall.incrementAndGet();
					requests.add (new StringRequest(Request.Method.GET,
							"https://www.google.com/complete/search?client=finance-immersive&hl=en&gs_rn=64&gs_ri=finance-immersive&pq=finance&cp=8&gs_id=4&xhr=t&q="
							+ Uri.encode(currCode) + "%20",new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							String strCode = null;
							// The reply is read as a JSON array whose second element holds the
							// candidates given to parseSingleGCodeJSon. A parse error is logged
							// and treated as no code found.
							if (!mdr.stock.commons.Util.isNullOrEmpty(response)) {
							try {						
								Gson gson = new Gson();

		     					JsonArray jsonArray = gson.fromJson(response,JsonArray.class);
		     					if (jsonArray != null && jsonArray.size() >= 2) {
		                           JsonArray parsedjsonArray = (JsonArray)jsonArray.get(1);
		                           strCode = GNewUtil.parseSingleGCodeJSon(currCode, parsedjsonArray);
		     					}
							} catch (Exception e) {
								Log.d("Volley", "Exception in getGnewSearchJson", e);
							}
							}
							// A value is stored either way: the parsed code, or an empty string
							// when none was found.
							if (!Util.isNullOrEmpty(strCode)){
								store.setGNewIndividualValue(currCode, strCode);
							} else {
								store.setGNewIndividualValue(currCode, "");
							}

							if (countCall.decrementAndGet() == 0) {
								Log.d("Volley","Volley Preloading ends-Time"+(System.currentTimeMillis() - startTime));
								checkForCalling(curMode);
							}					
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (countCall.decrementAndGet() == 0) {
								Log.d("Volley","Volley Preloading ends-Time"+(System.currentTimeMillis() - startTime));
								checkForCalling(curMode);
							}
						}
					}));
				}
			}
			// The queue is created once and reused. When no requests are needed, the load starts
			// at once.
			if (requests.size() > 0) {
				// Instantiate the RequestQueue.
				if (queue == null) {
					queue = Volley.newRequestQueue(getActivity());
				}
				for (@SuppressWarnings("rawtypes") Request request : requests) {
					queue.add(request);
				}
			} else {
				checkForCalling(curMode);
			}

		} else {
			checkForCalling(curMode);
		}
	}
	
	/**
	 * The first call only creates the notification object; later calls ask it to check with true.
	 */
	protected void checkForStockAppDialog() {
		if (notiObj != null) {
			notiObj.checkForNotification(true);
		}
		else if (getActivity() != null){
			notiObj = new StockNotiObject(getActivity(), PREF_KEY_NOTI_OBJ);
		}

	
	}
}
