/*
 * Converts an amount between two currencies picked through spinners. Each spinner's own dropdown
 * is blocked and a search screen is opened instead. convertCurrencies reads the amount and both
 * units into fields and builds a query for the pair and its inverse. getCurrencies shows a
 * progress dialog, checks connectivity and starts a thread running loadData. loadData fetches the
 * quotes and posts displayResult to the UI thread, which fills the three result texts and, in dual
 * pane, shows details. The fields currString, unit, frmSymbl, toSymbl and currResp pass data
 * between these steps, and a new conversion overwrites them.
 */
package mdr.currency.tab.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mdr.currencycommons.AutoComplete;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.CurrencyUnit;
import mdr.currencycommons.CurrencyUnitUtil;
import mdr.currencycommons.SpinnerAdapter;
import mdr.currencycommons.Util;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;

public class CCFragment extends BaseFragment {
	private CurrencyJSONResponse currResp;
	private AlertDialog dialog;
	private String currString = null;
	private String frmSymbl = null;
	private String toSymbl = null;
	/**
	 * Static, so every instance shares the list, and each onActivityCreated replaces it.
	 */
	public static ArrayList<CurrencyUnit> units;

	EditText unitText;

	Spinner fromSpinner = null;
	Spinner toSpinner = null;
	SpinnerAdapter frmAdapter = null;
	SpinnerAdapter toAdapter = null;
	private TextView chrtBtn;

	/**
	 * Hold the first and second quotes of the last non-empty response; the chart button reads the
	 * first one.
	 */
	CurrencyQuote primaryCurrencyQt = null;
	CurrencyQuote inversCurrencyQt = null;

	/**
	 * Kept as the typed text, not a number, and passed as-is to Util.getCCResult; "1" when the
	 * field is blank.
	 */
	String unit = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.ctab_cc_f, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		if (view != null) {
			fromSpinner = view.findViewById(R.id.cc_spinnerFrm);
			toSpinner = view.findViewById(R.id.cc_spinnerTo);
			unitText = view.findViewById(R.id.cc_unit);
			unitText.clearFocus();

			units = CurrencyUnitUtil.getInstance(getActivity()).getCurrUnits();
			

			// Both adapters wrap the same units list, so positions match between the two spinners.
			frmAdapter = new SpinnerAdapter(getActivity(),
					R.layout.ctab_cc_add_row, units);

			toAdapter = new SpinnerAdapter(getActivity(),
					R.layout.ctab_cc_add_row, units);

			fromSpinner.setAdapter(frmAdapter);
			toSpinner.setAdapter(toAdapter);

			
			// Returning true consumes every touch, so the spinner never opens its own dropdown.
			// Instead, ACTION_DOWN starts the search screen with request code 1, which
			// onActivityResult maps back to this spinner.
			fromSpinner.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						gotoSearch(1);
					}
					return true;// return is important...
				}
			});
			
			toSpinner.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						gotoSearch(2);
					}
					return true;// return is important...
				}
			});

			
			// Defaults are found by building units with an empty second argument, so the match
			// depends on how CurrencyUnit compares units.
			int fromSelected = frmAdapter.getPosition(new CurrencyUnit("EUR", "")); // default
			int toSelected = toAdapter.getPosition(new CurrencyUnit("USD", "")); // default

			fromSpinner.setSelection(fromSelected);
			toSpinner.setSelection(toSelected);

			Button cc_btn = view.findViewById(R.id.cc_btn);
			cc_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					convertCurrencies();
				}
			});
			
			chrtBtn = view.findViewById(R.id.cc_chartBtn);
			if (chrtBtn != null) {
				// Hidden in dual pane because displayResult already pushes the quote to the
				// details pane there.
				if (mDualPane)
					chrtBtn.setVisibility(View.GONE);
				else
					chrtBtn.setVisibility(View.VISIBLE);
				
				chrtBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (primaryCurrencyQt != null)
							showDetails(primaryCurrencyQt);
					}
				});
			}			

			// Runs a first conversion with the default pair once the views are wired.
			convertCurrencies();
		}
	}

	/**
	 * currString is reset first, so if either spinner has no selection getCurrencies sees null and
	 * only toggles the progress dialog. Non-blank amount text is kept untrimmed. For EUR to USD,
	 * currString becomes 'EURUSD=X','USDEUR=X'.
	 */
	private void convertCurrencies() {
		currString = null;
		unit = "1";
		Editable amountText = unitText.getText();

		if (amountText != null && amountText.toString() != null
				&& !"".equals(amountText.toString().trim()))
			unit = amountText.toString();

		CurrencyUnit frmUnit = (CurrencyUnit) fromSpinner.getSelectedItem();
		CurrencyUnit toUnit = (CurrencyUnit) toSpinner.getSelectedItem();

		if (frmUnit != null && toUnit != null) {
			frmSymbl = frmUnit.getSymbol();
			toSymbl = toUnit.getSymbol();
			currString = "'" + frmSymbl + toSymbl + "=X','" + toSymbl + frmSymbl + "=X'";
		}
		getCurrencies();
	}
	
	/**
	 * Runs on the UI thread. A second quote fills the inverse line; with only one quote the
	 * inverse line repeats the first quote's price. Example: unit "2" and quote1 "1.10" give "1
	 * EUR = 1.10 USD", and the main line is "2 EUR = " plus the getCCResult output plus " USD".
	 */
	Runnable displayResult = new Runnable() {
		public void run() {
			if (currResp != null && currResp.getQuotes() != null) {
				ArrayList<CurrencyQuote> currencies = currResp.getQuotes();
				if (currencies.size() > 0) {
					primaryCurrencyQt = currencies.get(0); 
					if (currencies.size() > 1) 
						inversCurrencyQt = currencies.get(1); 
					else 
						inversCurrencyQt = primaryCurrencyQt;
					
					if (primaryCurrencyQt != null && inversCurrencyQt != null) {
						String quote1 = primaryCurrencyQt.getLastTradePriceOnly();
						String quote2 = inversCurrencyQt.getLastTradePriceOnly();
						String result = Util.getCCResult(unit, quote1);
						String resultMain = unit + " " + frmSymbl + " = " + result + " " + toSymbl;
						String resultFromTxt = "1 " + frmSymbl + " = " + quote1 + " " +toSymbl;
						String resultToTxt = "1 " + toSymbl + " = " + quote2 + " " +frmSymbl;
						
						// getView is null once the fragment's view is gone, and the results are
						// then dropped.
						View mView = getView();
						if (mView != null) {
							TextView mainResult = mView.findViewById(R.id.cc_resultMain);
							TextView frmResult = mView.findViewById(R.id.cc_resultFrmshrtTxt);
							TextView toResult= mView.findViewById(R.id.cc_resultToshrtTxt);
							
							if (mainResult != null )
								mainResult.setText(resultMain);							
							if (frmResult != null )
								frmResult.setText(resultFromTxt);
							if (toResult != null)
								toResult.setText(resultToTxt);
													
							if (mDualPane)
								showDetails(primaryCurrencyQt);
						}
					}
				}
			}
			// Reached on every path, including a null or empty response, so the progress dialog
			// never stays up.
			stopProcessDialog();
		}
	};
	
	@Override
	public void refresh() {
		convertCurrencies();
	}
	
	@Override
	public void inverse() {
			// Swaps the two spinner positions, then converts with the new pair.
			int prevSelection = fromSpinner.getSelectedItemPosition();
			fromSpinner.setSelection(toSpinner.getSelectedItemPosition());
			toSpinner.setSelection(prevSelection);
			convertCurrencies();
	}

	/**
	 * The progress dialog is shown before the checks. When online but without a query, it is
	 * simply closed with no message. When offline, an error dialog offers Retry, which re-enters
	 * this method and checks connectivity again.
	 */
	private void getCurrencies() {
		showProcessDialog();
		boolean isOnline = HTTPUtil.isOnline(getActivity());
		if (currString != null && currString.trim().length()!=0 && isOnline) {

			if (loadData != null) {
				// Each call starts a new thread; nothing stops an earlier one from finishing
				// later.
				Thread thread = new Thread(null, loadData, "");
				thread.start();
			}
		} else {
			stopProcessDialog();
			if (!isOnline) {
				// Kept in a field so onDestroy can dismiss it.
				this.dialog = mdr.stock.commons.Util.getErrorDialog(
						getString(R.string.dialog_conn_error), getActivity());

				this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								getCurrencies();
							}
						});
				this.dialog.show();
			}
		}
	}

	Runnable loadData = new Runnable() {

		public void run() {
			// Runs off the main thread. currResp is written here and read by displayResult. If the
			// fragment is detached by the time the fetch ends, getActivity is null and the result
			// is not shown.
			currResp = Util.getCurrencyDataFromWeb(currString, null);
			
			if (displayResult != null && getActivity() != null)
				getActivity().runOnUiThread(displayResult);
		}
	};
	
	/**
	 * The request code tells onActivityResult which spinner gets the chosen code: 1 for the from
	 * spinner, 2 for the to spinner.
	 */
	private void gotoSearch(int frmOrTo) {
		String searchHint = "Search From Currency";
		if (frmOrTo == 2)
			searchHint = "Search To Currency";
		
		Intent i = new Intent(getActivity(),AutoComplete.class);
		i.putExtra("search_hint", searchHint);
		
		startActivityForResult(i, frmOrTo);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if(resultCode == Activity.RESULT_OK)
	    {             
	        // The search screen returns the chosen symbol under "code". Only the spinner selection
	        // changes; no conversion runs until the user asks.
	        String result = data.getStringExtra("code");
	        CurrencyUnit selectedUnit = new CurrencyUnit(result,"");
	        if (requestCode == 1)
	            fromSpinner.setSelection(frmAdapter.getPosition(selectedUnit));
	        else
	            toSpinner.setSelection(toAdapter.getPosition(selectedUnit));
	    }
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when its activity goes away is reported by Android as a leaked
		// window.
		if (this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onStart() {		
		super.onStart();
	}
	
	
}
