/*
 * Shows live quotes for the user's saved list of currency pairs and lets the user add, remove,
 * invert and refresh that list. The list lives in currString as quoted, comma-separated symbols
 * such as 'EURUSD=X','USDJPY=X', persisted under PREF_CURRSTR_KEY. Each change edits currString,
 * stores it, clears the adapter and calls loadListData. That starts a worker thread running
 * getCurrencyQuote, which replaces currencies with the fetched quotes and posts returnRes to the
 * UI thread to fill the adapter and dismiss the progress dialog shown before the load.
 */
package mdr.currency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mdr.commons.ad.AdControllerNew;
import mdr.currency.v2.StaticData;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.ImageUtil;
import mdr.currencycommons.Util;

public class Currency extends ListActivity {

    protected String adid_interstitial;
    protected String adid_banner;
    /**
     * Built over the list first assigned to currencies; ArrayAdapter keeps that list as its
     * backing store, so later reassignments of currencies do not change what the adapter holds.
     */
    private CurrencyAdapter m_adapter;
    private AdControllerNew ad;
    private ProgressDialog m_ProgressDialog = null;
    private Runnable viewCurrencies;
    private Resources res;

    /**
     * Reassigned by the worker thread in getCurrencyQuote and read by returnRes on the UI thread;
     * it is the source for each load, not the adapter's own list.
     */
    private ArrayList<CurrencyQuote> currencies = null;
    /**
     * Pair list in the same quoted form as DEFAULT_CURRS; when it is blank, loadListData fetches
     * nothing.
     */
    String currString= null;
    
    static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    static final String THREAD_NAME = "currencyThread";
    static final String PREF_NOTIFICATION_KEY = "pref_currNotification";
    static final String PREF_CURRSTR_KEY = "pref_currString";
    static final String DEFAULT_CURRS = "'EURUSD=X','USDJPY=X','GBPUSD=X','USDCAD=X','USDHKD=X','USDCNY=X','AUDUSD=X'";
    
    /**
     * Runs on the UI thread after each fetch: it copies the fetched quotes into the adapter, or
     * shows the error dialog when nothing came back, then dismisses the progress dialog in both
     * cases.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if(currencies != null && currencies.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<currencies.size();i++)
                	m_adapter.add(currencies.get(i));
            } else {
                stopProcessDialog();
                Util.showErrorDialog(null, Currency.this);
             }
            
            // Also reached after the error branch; stopProcessDialog checks isShowing, so this
            // second dismissal does nothing there.
            stopProcessDialog();
			m_adapter.notifyDataSetChanged();
			
			// The notification toast appears only on the first completed load, success or error;
			// saving "Y" under PREF_NOTIFICATION_KEY keeps it from appearing again.
			SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
			if(pref.getString(PREF_NOTIFICATION_KEY, null)==null)
			{
                displayToast(R.string.toast_notifynew_topapps, null);
				//Save state into Preferences
				SharedPreferences.Editor prefEditor = getPreferences(Activity.MODE_PRIVATE).edit();
				prefEditor.putString(PREF_NOTIFICATION_KEY, "Y");
				prefEditor.commit();
			}
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        res = getResources();
        LinearLayout adLayout = findViewById(R.id.ad);

        SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);

        // Falls back to the seven pairs in DEFAULT_CURRS when nothing has been stored yet.
        currString = pref.getString(PREF_CURRSTR_KEY, DEFAULT_CURRS);
		currencies = new ArrayList<CurrencyQuote>();
        m_adapter = new CurrencyAdapter(this, R.layout.row, currencies);
        setListAdapter(m_adapter);

        final TextView addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleAdd();
			}
		});
        final TextView removeBtn = findViewById(R.id.removeBtn);
        removeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleRemove();
			}
		});

        final TextView inverseBtn = findViewById(R.id.inverseBtn);
        inverseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a blank list there is nothing to invert or fetch, so the click is ignored
				// before any progress dialog appears.
				if(currString == null || currString.trim().length() <= 0) {
					return;
				}
				showProcessDialog();
				currString = Util.inverseCurrencies(currString);
				storeState();
				m_adapter.clear();
				loadListData(THREAD_NAME);
			}
		});
        final TextView refreshBtn = findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currString == null || currString.trim().length() <= 0) {
					return;
				}
				showProcessDialog();
				m_adapter.clear();
				loadListData(THREAD_NAME);
			}
		});

        final TextView ccMain = findViewById(R.id.head_ccMain);
        ccMain.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                Intent dataIntent = new Intent(Currency.this, CurrencyConverter.class);
				dataIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dataIntent);
				// finish removes this list screen from the back stack once the converter has been
				// started.
				finish();
			}
		});
        
        final TextView exitBtn = findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent exitIntent = new Intent(Currency.this, CurrencyExit.class);
				exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				exitIntent.putExtra("isPro", false);
				startActivity(exitIntent);
				finish();
			}
		});
        // Body of every worker thread started by loadListData.
        viewCurrencies = new Runnable() {
            @Override
            public void run() {      	
            	getCurrencyQuote();
            }
        };
        showProcessDialog();
        loadListData(THREAD_NAME);
    }
    
    public void clickWeb(View v){
    	Util.showWebDialog(this);
    }

    public void clickUpdate(View v){
    	Util.showUpgradeDialog(this, 1);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if(l != null) {
    		CurrencyQuote quote = (CurrencyQuote)l.getItemAtPosition(position);
    		if(quote != null && quote.Symbol != null ){
    			
    			//Go to the details screen of the selected pair
    			Intent quoteIntent = new Intent(Currency.this, CurrencyDetails.class);
    			// The details screen receives the raw symbol, for example EURUSD=X, under the
    			// currPair extra.
    			quoteIntent.putExtra("currPair", quote.Symbol);
    			quoteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(quoteIntent);
    		}
    	}
    }
    
    private class CurrencyAdapter extends ArrayAdapter<CurrencyQuote> {

        /**
         * Same list object handed to super, so items.get(position) sees quotes added through
         * add().
         */
        private ArrayList<CurrencyQuote> items;

        public CurrencyAdapter(Context context, int textViewResourceId, ArrayList<CurrencyQuote> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates R.layout.row only
                // otherwise; every view lookup below is null-checked, so a row missing one view
                // still renders the rest.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row, null);
                }
                CurrencyQuote quote = items.get(position);
                if (quote != null) {
                        TextView fSymbol = v.findViewById(R.id.frmSymbl);
                        TextView tSymbol = v.findViewById(R.id.toSymbl);
                        TextView lastTradePrice = v.findViewById(R.id.ltp);
                        TextView bid_ask= v.findViewById(R.id.askbid);
                        ImageView fImg = v.findViewById(R.id.fromImg);
                        ImageView tImg = v.findViewById(R.id.toImg);
                        
                        // Util.divideSymbol is expected to give the from and to codes at indexes 0
                        // and 1 when it returns non-null; both flags and both labels come from
                        // them.
                        String[] symbols = Util.divideSymbol(quote.getSymbol());
                        if(symbols != null){
                        	if(fImg != null) {
                        		fImg.setImageDrawable(ImageUtil.getDrawable(res, symbols[0]));
                        	}
                        	if(tImg != null){
                        		tImg.setImageDrawable(ImageUtil.getDrawable(res, symbols[1]));
                        	}
                        	if(fSymbol != null) {
                        		fSymbol.setText(symbols[0]);
                        	}
                        	if(tSymbol != null){
                        		tSymbol.setText(symbols[1]);
                        	}
                        	
                        	
                        }
                        if(lastTradePrice != null){
                            lastTradePrice.setText(quote.getLastTradePriceOnly());
                        }
                        if(bid_ask != null){
                        	// Shown as ask first, then bid, joined by " - ".
                        	bid_ask.setText(quote.getAsk() +" - "+ quote.getBid());
                        }
                }
                return v;
        }
    }
    	
	private void handleAdd(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View dialogLayout = inflater.inflate(R.layout.add_currency, null);
		final Spinner spinnerFrm = dialogLayout.findViewById(R.id.spinnerFrm);
		final Spinner spinnerTo = dialogLayout.findViewById(R.id.spinnerTo);
		
		// The spinners show names, but the selected position indexes this codes array, so
		// array_currency_codes and array_currency_names must list the same currencies in the same
		// order.
		final String[] itemSymbls = getResources().getStringArray(R.array.array_currency_codes);
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		            this, R.array.array_currency_names, android.R.layout.simple_spinner_item);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinnerFrm.setAdapter(adapter);
		 spinnerTo.setAdapter(adapter);
		 spinnerFrm.setSelection(adapter.getPosition("Euro (EUR)"));
		 spinnerTo.setSelection(adapter.getPosition("British Pound (GBP)"));
		new AlertDialog.Builder(this)
	    .setView(dialogLayout)
	    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {

	            	// For example, selecting Euro and British Pound gives frm EUR, to GBP and
	            	// frmTo EURGBP=X.
	            	String frm   = itemSymbls[spinnerFrm.getSelectedItemPosition()];
	            	String to    = itemSymbls[spinnerTo.getSelectedItemPosition()];
	            	String frmTo = frm + to + "=X";

                    // The duplicate test is a substring match on the stored string, so an existing
                    // pair is found wherever it sits in the list.
                    if (currString != null && (currString.contains(frmTo))) {
	            		displayToast(R.string.toast_curr_exists, frm+"/"+to);
                	} else {
	            		showProcessDialog();
                        m_adapter.clear();
                		// A non-blank list gets ",'EURGBP=X'" appended, and a blank list becomes
                		// just "'EURGBP=X'"; both keep the quoted, comma-separated format that
                		// getDeleteDisplays parses.
                		if(currString != null && currString.trim().length() > 0) {
                            currString = currString + "," + "'" + frmTo + "'";
                		} else {
                            currString = "'" + frmTo + "'";
                		}
                    	storeState();
	            		displayToast(R.string.toast_add_success, frm+"/"+to);
                        // This new list is not the adapter's backing list, and the fetch below
                        // replaces currencies again in any case.
                        currencies = new ArrayList<CurrencyQuote>();
	            		loadListData(THREAD_NAME);
					}
	        }
	    })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {}
	    }).create().show();

	}
	
	private void handleRemove() {
		// Index 0 holds raw symbols and index 1 their display labels, position for position; both
		// are null when currString is blank, so no dialog opens.
		String[][] disDels = getDeleteDisplays();
		String[] displays = disDels[1];
		final String[] delVals     = disDels[0];

		if(displays != null && displays.length > 0 ) {
			final ArrayList<String> tobeRemList = new ArrayList<String>();

			new AlertDialog.Builder(this)
			.setTitle("Remove")
			.setMultiChoiceItems(displays, null, 
					new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// Checks and unchecks arrive one at a time, so the list tracks the currently
					// checked symbols; unchecking removes one matching entry by value.
					if(isChecked) {
						tobeRemList.add(delVals[which]);
					} else {
						tobeRemList.remove(delVals[which]);
					}
				}
			}).setPositiveButton("Remove Selected", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming with nothing checked changes nothing and starts no load.
					if(tobeRemList.isEmpty()) {
						//Do nothing
					} else {
						processRemove(tobeRemList);
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {}
		    }).create().show();
			
		} 
		
	}
	
	
	/**
	 * Reached only with a non-blank currString, since handleRemove opens its dialog only then. On
	 * 'A','B','C', removing B matches ",'B'" and leaves 'A','C'; removing A matches only "'A',";
	 * removing C matches ",'C'". A sole 'A' is caught by the third replace and leaves an empty
	 * string, after which loadListData dismisses the dialog and loads nothing.
	 */
	private void processRemove(ArrayList<String> tobeRem){
		showProcessDialog();
		for(String s: tobeRem) {
            currString = currString.replace(","+"'"+s+"'", "");
            currString = currString.replace("'"+s+"'"+",", "");
            currString = currString.replace("'"+s+"'", "");
		}
		storeState();

		
		displayToast(R.string.toast_remove_success, null);
		m_adapter.clear();
		loadListData(THREAD_NAME);
	}

	private void storeState(){
		//Save state into Preferences
		if(currString != null) {
			SharedPreferences.Editor prefEditor = getPreferences(Activity.MODE_PRIVATE).edit();
			// Stored trimmed, so onCreate reads the list back without surrounding spaces.
			prefEditor.putString(PREF_CURRSTR_KEY, currString.trim());
			prefEditor.commit();
		}
	}
	
	
	/**
	 * Each call replaces m_ProgressDialog with a new indeterminate dialog; stopProcessDialog
	 * dismisses only the one referenced last.
	 */
	private void showProcessDialog(){
		m_ProgressDialog = ProgressDialog.show(Currency.this, "", 
                "Retrieving data ...", true);
	}
	
	private void stopProcessDialog(){
		try{
			// Called from several paths, sometimes twice for one load; the isShowing test makes a
			// repeat call do nothing.
			if((m_ProgressDialog != null) && m_ProgressDialog.isShowing()){
	            m_ProgressDialog.dismiss();
	        }
		}catch (Exception e) {
			// nothing
		}
	}
	
	private void loadListData(final String threadName){
		boolean isOnline = Util.isOnline(Currency.this);
		// A blank list while online dismisses the dialog with no error; only being offline shows
		// the error dialog.
		if(currString != null && currString.trim().length() != 0 && isOnline ) { 
			Thread thread =  new Thread(null, viewCurrencies, threadName);
	        thread.start();
		} else {
			stopProcessDialog();
			if(!isOnline) {
				Util.showErrorDialog(null, Currency.this);
			}
		}
	}
	
	private void getCurrencyQuote() {
		// If the response or its quotes are null, currencies is emptied, so returnRes shows the
		// error dialog rather than the previous list.
		CurrencyJSONResponse response = Util.getCurrencyDataFromWeb(currString, StaticData.getD_source());
		currencies = null;
		if(response != null) {
			if(response.getQuotes() != null ) {
				currencies = response.getQuotes();
			}
		}
        // runOnUiThread hands returnRes to the UI thread, because the adapter and dialogs are
        // touched there and not on this worker thread.
        runOnUiThread(returnRes);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is taken over and consumed; repeats from holding
        // the key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) 
        		&& event.getRepeatCount() == 0) {
            CurrencyUtil.handleBack(Currency.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a prefix, the toast reads, for example, "EUR/GBP : " followed by the resource message.
     */
    private void displayToast(int id, String prefix){
        String message = getResources().getString(id);
        if(prefix == null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, prefix + " : " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Example: 'EURUSD=X','USDJPY=X' loses its outer quotes to become EURUSD=X','USDJPY=X, which
     * splits on the quote-comma-quote separator into EURUSD=X and USDJPY=X for deletion. The
     * display copy drops =X first and is then passed through Util.formatStr. This relies on
     * currString starting and ending with a quote.
     */
    private String[][] getDeleteDisplays(){
    	String[][] result = new String[2][];
		if(currString != null && currString.trim().length() > 0) {
        String s = currString.substring(1, currString.length()-1);
        String[] del = s.split("','");
        String[] disp = s.replace("=X", "").split("','");
        for(int i=0;i<disp.length;i++)
        	disp[i] = Util.formatStr(disp[i]);

        result[0] = del;
        result[1] = disp;
		} 
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
