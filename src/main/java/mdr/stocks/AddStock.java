/*
 * Lets the user search for an instrument by text and returns the chosen one to the calling
 * activity. onCreate turns the integer "type" extra into a type code that decides the title, the
 * search routine used and the result extras. searchStock encodes the typed text and starts
 * AddStockTask, which shows a progress dialog, fetches suggestions in the background from the
 * source named by a string resource, and fills the list adapter or shows a no-result message.
 * Pressing the add button on a row calls returnToParent, which puts the symbol, name and flags
 * into a result Intent, sets RESULT_OK and finishes.
 */
package mdr.stocks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mdr.stock.commons.Constants;
import mdr.stock.commons.R;
import mdr.stock.commons.suggest.SuggestElement;
import mdr.stock.commons.suggest.SuggestionUtil;
import mdr.util.Util;

public class AddStock extends Activity implements Constants {
	private ProgressDialog m_ProgressDialog = null;

	private EditText txt = null;
	private TextView errView;
	AddStockAdapter m_adapter = null;
	private ListView adStklistview;
	/**
	 * Type code of the screen, set once in onCreate; it controls the title, which suggestion query
	 * runs and whether a change_mode extra is returned.
	 */
	private String type = "I";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addstock_main);
		// A missing extra reads as 0 and maps to "NINDX"; 1 and any value not listed fall to the
		// final branch, so for example typ 1 or typ 9 both give "I".
		int typ = getIntent().getIntExtra("type", 0);
		if(typ == 0) {
			type = "NINDX";
		} else if(typ == 2) {
			type = "CM";
		} else if(typ == 3) {
			type = "WM";
		} else if(typ == 4) {
			type = "BOND";
		} else if (typ == 5) {
			type = "M";
		} else {
			type = "I";			
		}
		
		txt = findViewById(R.id.searchTxt);
		errView = findViewById(R.id.errTxt);
		adStklistview = findViewById(R.id.addstk_list);
        m_adapter = new AddStockAdapter(this, R.layout.addstock_row, new ArrayList<SuggestElement>());
		adStklistview.setAdapter(this.m_adapter);		
		
		actionbar();
	}
	
	private void actionbar() {
		final ActionBar ab = getActionBar();
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		// Only the "NINDX" and "CM" screens get the stock title; every other type gets the market
		// title, and the same split picks the no-result message.
		if("NINDX".equalsIgnoreCase(type) || "CM".equalsIgnoreCase(type)) {
			ab.setTitle(R.string.as_title_stk);
		} else {
			ab.setTitle(R.string.as_title_mkt);
		}
	}
	
	public void searchStock(View view) {
		Editable inp = txt.getText();
		if(inp != null & inp.length() > 0) {
			// The text is trimmed and then spaces become %20 and ampersands %26 before the length
			// test, so the length is counted on the encoded string: " a " trims to "a" (length 1)
			// and shows the minimum-length error, while "a b" becomes "a%20b" (length 5) and is
			// searched.
			String str = inp.toString().trim().replace(" ", "%20").replace("&", "%26");
			if(str.length() >= 2) {
				new AddStockTask().execute(new String[]{str});
			} else {
				//show message for minimum len
				errView.setText(R.string.as_err_minstklen);
			}
		} else {
			//show error (blank)
			errView.setText(R.string.as_err_blank);
		}
	}

	/**
	 * The list given to the constructor is the same list ArrayAdapter adds to and clears, so
	 * items.get(position) sees the results added in onPostExecute.
	 */
	private class AddStockAdapter extends ArrayAdapter<SuggestElement>{
        private ArrayList<SuggestElement> items;
		
        public AddStockAdapter(Context context, int textViewResourceId, ArrayList<SuggestElement> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused and only inflated when none is supplied.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.addstock_row, null);
                }
                final SuggestElement element = items.get(position);
                // A null element leaves the row's views unchanged, so a recycled row would still
                // show its previous contents.
                if (element != null) {
                        final String addSymbl = element.getSymbol();
                        
                        TextView nameView = v.findViewById(R.id.stkname);
                        nameView.setText(element.getName()+" ("+element.getSymbol()+")");
                        
                        TextView detView = v.findViewById(R.id.stkdet);
                        detView.setText(element.getTypeDisp()+" - "+element.getExchDisp());
                        ImageButton add = v.findViewById(R.id.addBtn);
                        add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Rows whose symbol is null or empty do nothing when pressed, so
								// only a usable symbol is returned.
								if(addSymbl != null && addSymbl.length() > 0) {
									returnToParent(element);
								}
							}
						});
                }
                return v;
        }
	}
	
    /**
     * The caller receives "addStk" and "addName", plus "cid" only when it is non-empty.
     * change_mode is added in just two cases: 0 when this is an "I" screen and the picked element
     * is not typed "I", and 1 when this is a "NINDX" screen and the element is typed "I". Every
     * other pairing, and every other screen type, returns no change_mode extra.
     */
    private void returnToParent(SuggestElement element) {
		String stk = element.getSymbol();
		String name = element.getName();
		String eStkType = element.getType();
		Intent stockReturn = new Intent();
		stockReturn.putExtra("addStk", stk);
		stockReturn.putExtra("addName", name);
		if(!Util.isNullOrEmpty(element.getCid())) {
			stockReturn.putExtra("cid", element.getCid());
		}
		if("I".equals(type) && !"I".equals(eStkType)) {
			stockReturn.putExtra("change_mode", 0);
		} else if("NINDX".equals(type) && "I".equals(eStkType)) {
			stockReturn.putExtra("change_mode", 1);
		} 
		setResult(RESULT_OK, stockReturn);
		finish();        		
	}

	/**
	 * Runs the suggestion lookup off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread, so the dialog and the list are touched only there.
	 */
	private class AddStockTask extends AsyncTask<String, Void, ArrayList<SuggestElement>> {
		@Override
		protected void onPreExecute() {
			showProcessDialog();
		}
		
		@Override
		protected ArrayList<SuggestElement> doInBackground(String... params) {
			ArrayList<SuggestElement> sugList = null;
			// When the data-source string is "G", getGSuggestions is used; otherwise
			// SuggestionUtil is queried, with the type passed along only for "CM", "WM" and "M".
			if("G".equalsIgnoreCase(getString(R.string.stk_data_source))) {
				sugList = getGSuggestions(params[0], getResources().getBoolean(R.bool.is_hybrid_data));
			} else {
				if("CM".equals(type) || "WM".equals(type) || "M".equals(type)) {
					sugList = SuggestionUtil.getSuggestions(params[0], type);	
				} else {
					sugList = SuggestionUtil.getSuggestions(params[0]);	
				}
				// A null or empty first result triggers a second, broader search with the same
				// text and type.
				if(sugList == null || sugList.size() == 0) {
					//fall back to y search
					sugList = SuggestionUtil.getYAllSuggestions(params[0], type);
				}
			}
			return sugList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<SuggestElement> sugList) {
			// The old rows are cleared before the new ones are added, and the finally block
			// dismisses the dialog even if filling the adapter throws.
			if (sugList != null && sugList.size() > 0) {
				try {
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();
					errView.setText(null);
					for (SuggestElement element : sugList) {
						m_adapter.add(element);
					}
				} finally {
					stopProcessDialog();
				}
			} else {
				// With no results the dialog is closed and earlier results are cleared, so the
				// list never shows rows from a previous search beside the no-result message.
				stopProcessDialog();
				//return no result message
				if(m_adapter != null) {
					m_adapter.clear();
				}
				if("NINDX".equalsIgnoreCase(type) || "CM".equalsIgnoreCase(type)) {
					errView.setText(R.string.as_err_stk_noresult);
				} else {
					errView.setText(R.string.as_err_mkt_noresult);
				}
			}
		}
	}

	/**
	 * Queries with the plain text first; when extended search is on, it also runs one query per
	 * supported exchange code as "CODE:text" and appends each result, with no duplicate removal.
	 * Only suggestions whose exchange is in the supported list survive the filter; each one gets a
	 * display exchange name, an "I" or "NINDX" type and an exchange-prefixed symbol.
	 */
	public ArrayList<SuggestElement> getGSuggestions(String stk, boolean isHybrid) {
		ArrayList<SuggestElement> sugList = null;
		String locale = getLocale();
		sugList = SuggestionUtil.getGSuggestions(stk, locale);
		List<String> supportedExchangeCodes = Arrays.asList(getResources().getStringArray(R.array.supported_exchanges));
		if(supportedExchangeCodes != null) {
			if(getResources().getBoolean(R.bool.isExtendedSearch)) {	
				for(String prefix: supportedExchangeCodes) {
					ArrayList<SuggestElement> nextResult = SuggestionUtil.getGSuggestions(prefix+":"+stk, locale);
					if(sugList != null) {
						if(nextResult != null) {
							sugList.addAll(nextResult);
						}
					} else {
						sugList = nextResult;
					}
				}
			}
		}
		if (sugList != null && sugList.size() > 0) {
			List<String> indexExchangeCodes = Arrays.asList(getResources().getStringArray(R.array.index_exchanges));
			List<String> supportedExchangeNames = Arrays.asList(getResources().getStringArray(R.array.supported_exchanges_names));
			List<String> othIdx = Arrays.asList(getResources().getStringArray(R.array.other_indices));
			String filter = getString(R.string.exchange_filter_prefix);
			if(supportedExchangeCodes != null && supportedExchangeCodes.size() > 0) {
				ArrayList<SuggestElement> filteredResult = new ArrayList<SuggestElement>();
				for(SuggestElement sugSymbol : sugList) {
					if(supportedExchangeCodes.contains(sugSymbol.getExch())) {
						int idx = supportedExchangeCodes.indexOf(sugSymbol.getExch());
						// The names array is read as parallel to the codes array: the name at the
						// code's index is used only when that index exists and the name is not
						// blank, otherwise the original display value stays.
						if(supportedExchangeNames != null && supportedExchangeNames.size() > idx) {
							String exchNm = supportedExchangeNames.get(idx);
							if(exchNm != null && exchNm.trim().length() > 0) {
								sugSymbol.setExchDisp(exchNm);
							}
						}
						//index ?
						if(indexExchangeCodes.contains(sugSymbol.getExch())
								||
						   (!"".equals(filter.trim()) && sugSymbol.getName().startsWith(filter))
						   ||
						    othIdx.contains(sugSymbol.getName().toUpperCase())
						   ) {
							sugSymbol.setType("I"); //INDEX							
						} else {
							sugSymbol.setType("NINDX");
						}
						
						// Symbols already holding a colon are kept; otherwise the exchange is
						// prefixed, so exchange "X" and symbol "ABC" become "X:ABC".
						if(!sugSymbol.getSymbol().contains(":")) {
							sugSymbol.setSymbol(sugSymbol.getExch() + ":" + sugSymbol.getSymbol());
						}
						
						filteredResult.add(sugSymbol);
					}
				}
				sugList = filteredResult;
			}
		}
		//y search for hybrid when nothing was found
		if(isHybrid && (sugList == null || sugList.size() == 0)) {
			sugList = SuggestionUtil.getYsuggestionsForHybrid(mdr.stock.commons.Util.getYCodeforGcode(stk), type, Arrays.asList(getResources().getStringArray(R.array.y_search_suffix)));
		}
		return sugList;
	}

	private void showProcessDialog() {
		m_ProgressDialog = ProgressDialog.show(this, "", "Retrieving data ...", true);
	}
	
	/**
	 * Exceptions while dismissing are swallowed so that finishing the task cannot crash the
	 * activity.
	 */
	private void stopProcessDialog() {
		try {
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		} catch(Exception ex) {
			//no action
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Returns null, and getGSuggestions passes that value as the locale to every suggestion query.
	 */
	public String getLocale() {
		return null;
	}
	
}
