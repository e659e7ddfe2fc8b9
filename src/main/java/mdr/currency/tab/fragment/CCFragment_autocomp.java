/*
 * Converts an amount between two currencies typed into autocomplete fields. A unit counts as
 * chosen only when picked from the suggestions, which stores it in frmUnit or toUnit.
 * convertCurrencies checks that each field's text still matches its stored unit, clears and flags
 * any that do not, and builds the quote query from the valid pair. The fetch then runs as
 * getCurrencies starts loadData on a thread, and loadData posts displayResult to the UI thread to
 * fill the result texts. Unlike a spinner, a field has no initial selection, so nothing converts
 * until the user picks both units or presses a button.
 */
package mdr.currency.tab.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.CurrencyUnit;
import mdr.currencycommons.CurrencyUnitUtil;
import mdr.currencycommons.Util;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;

public class CCFragment_autocomp extends BaseFragment {
	private ProgressDialog cc_proDialog = null;
	private CurrencyJSONResponse currResp;
	private String currString = null;
	private String frmSymbl = null;
	private String toSymbl = null;
	/**
	 * Static and shared by every instance; replaced on each onActivityCreated.
	 */
	public static ArrayList<CurrencyUnit> units;
	EditText unitText;
	TextView errView;
	AutoCompleteTextView fromSpinner = null;
	AutoCompleteTextView toSpinner = null;
	ArrayAdapter<CurrencyUnit> frmAdapter = null;
	ArrayAdapter<CurrencyUnit> toAdapter = null;
	private TextView chrtBtn;

	/**
	 * Null until a suggestion is picked, and reset to null by convertCurrencies when the field
	 * text no longer matches.
	 */
	CurrencyUnit frmUnit = null;
	CurrencyUnit toUnit = null;

	CurrencyQuote primaryCurrencyQt = null;
	CurrencyQuote inversCurrencyQt = null;
	private String currPair = null;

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

		fromSpinner = view
				.findViewById(R.id.cc_spinnerFrm);
		toSpinner = view.findViewById(R.id.cc_spinnerTo);
		unitText = view.findViewById(R.id.cc_unit);
		errView = view.findViewById(R.id.errorMsg);
		unitText.clearFocus();

		units = CurrencyUnitUtil.getInstance(getActivity()).getCurrUnits();

		// Both adapters share the same units list; their suggestion filtering works on each unit's
		// toString text.
		frmAdapter = new ArrayAdapter<CurrencyUnit> (getActivity(), android.R.layout.simple_spinner_item, units);
		frmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		toAdapter = new ArrayAdapter<CurrencyUnit> (getActivity(), android.R.layout.simple_spinner_item, units);
		toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		fromSpinner.setAdapter(frmAdapter);
		toSpinner.setAdapter(toAdapter);

		// Picking a suggestion is the only place, besides inverse, that sets the stored unit.
		fromSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				frmUnit = (CurrencyUnit) parent.getItemAtPosition(position);
			}
		});

		toSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toUnit = (CurrencyUnit) parent.getItemAtPosition(position);
			}
		});
		
		frmAdapter.getPosition(new CurrencyUnit("EUR", "")); // default
		toAdapter.getPosition(new CurrencyUnit("USD", "")); // default

		Button cc_btn = view.findViewById(R.id.cc_btn);
		cc_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				convertCurrencies();
			}
		});

		chrtBtn = view.findViewById(R.id.cc_chartBtn);
		if (chrtBtn != null) {
			if (mDualPane)
				chrtBtn.setVisibility(View.GONE);
			else
				chrtBtn.setVisibility(View.VISIBLE);

			chrtBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Before any quote exists, the chart button starts a conversion instead.
					if (primaryCurrencyQt != null)
						showDetails(primaryCurrencyQt);
					else
						convertCurrencies();

				}
			});
		}
	}

	private void convertCurrencies() {
		currString = null;
		unit = "1";
		Editable amountText = unitText.getText();

		if (amountText != null && amountText.toString() != null
				&& !"".equals(amountText.toString().trim()))
			unit = amountText.toString();

		// The error view is hidden first and shown again by either failing check below.
		errView.setVisibility(View.GONE);
		// Picking a unit and then editing the text so it no longer equals that unit's toString
		// clears the unit and the field. A difference only in letter case passes.
		if (frmUnit == null
				|| fromSpinner.getText() == null
				|| (frmUnit != null && !frmUnit.toString().equalsIgnoreCase(
						fromSpinner.getText().toString()))) {
			frmUnit = null;
			fromSpinner.setText("");
			errView.setVisibility(View.VISIBLE);
		}

		if (toUnit == null
				|| toSpinner.getText() == null
				|| (toUnit != null && !toUnit.toString().equalsIgnoreCase(
						toSpinner.getText().toString()))) {
			toUnit = null;
			toSpinner.setText("");
			errView.setVisibility(View.VISIBLE);
		}

		// If either unit was cleared, currString stays null and getCurrencies fetches nothing.
		if (frmUnit != null && toUnit != null) {
			frmSymbl = frmUnit.getSymbol();
			toSymbl = toUnit.getSymbol();
			currString = "'" + frmSymbl + toSymbl + "=X','" + toSymbl + frmSymbl
					+ "=X'";
			// For EUR to USD this stores EURUSD=X, while currString also asks for USDEUR=X.
			currPair = frmSymbl + toSymbl + "=X"; 
		}

		getCurrencies();
	}

	/**
	 * Runs on the UI thread. The second quote fills the inverse line, and with only one quote that
	 * line repeats the first quote's price.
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

					// The view is gone when the user left the screen during the download.
					if (primaryCurrencyQt != null && inversCurrencyQt != null && getView() != null) {
						String quote1 = primaryCurrencyQt
								.getLastTradePriceOnly();
						String quote2 = inversCurrencyQt
								.getLastTradePriceOnly();
						String result = Util.getCCResult(unit, quote1);
						String resultMain = unit + " " + frmSymbl + " = "
								+ result + " " + toSymbl;
						String resultFromTxt = "1 " + frmSymbl + " = " + quote1
								+ " " + toSymbl;
						String resultToTxt = "1 " + toSymbl + " = " + quote2
								+ " " + frmSymbl;

						TextView mainResult = getView()
								.findViewById(R.id.cc_resultMain);
						TextView frmResult = getView()
								.findViewById(R.id.cc_resultFrmshrtTxt);
						TextView toResult = getView()
								.findViewById(R.id.cc_resultToshrtTxt);

						if (mainResult != null)
							mainResult.setText(resultMain);
						if (frmResult != null)
							frmResult.setText(resultFromTxt);
						if (toResult != null)
							toResult.setText(resultToTxt);

						if (mDualPane)
							showDetails(primaryCurrencyQt);
					}
				}
			}

			// Reached on every path, including a null or empty response.
			stopProcessDialog();
		}
	};

	@Override
	public void refresh() {
		convertCurrencies();
	}

	@Override
	public void inverse() {
		// Swaps both the shown text and the stored units, so the match check in convertCurrencies
		// still passes afterwards. When either unit is missing, nothing is swapped but a
		// conversion still runs, which flags the empty field.
		if (frmUnit != null && toUnit != null) {
			// detach adapters so setText doesn't trigger the dropdown filtering
			fromSpinner.setAdapter(null);
			toSpinner.setAdapter(null);

			fromSpinner.setText(toUnit.toString());
			toSpinner.setText(frmUnit.toString());

			CurrencyUnit temp = frmUnit;
			frmUnit = toUnit;
			toUnit = temp;

			fromSpinner.setAdapter(frmAdapter);
			toSpinner.setAdapter(toAdapter);
		}
		convertCurrencies();
	}

	/**
	 * The progress dialog shows before the checks. When offline, the Retry button re-enters this
	 * method and checks connectivity again.
	 */
	private void getCurrencies() {
		showProcessDialog();
		boolean isOnline = HTTPUtil.isOnline(getActivity());
		if (currString != null && currString.trim().length() != 0 && isOnline) {

			Thread thread = new Thread(null, loadData, "");
			thread.start();
		} else {
			stopProcessDialog();
			if (!isOnline) {
				AlertDialog dialog = mdr.stock.commons.Util.getErrorDialog(
						getString(R.string.dialog_conn_error), getActivity());

				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								getCurrencies();
							}
						});
				dialog.show();
			}
		}
	}

	Runnable loadData = new Runnable() {

		public void run() {
			// Runs off the main thread and writes currResp for displayResult. When the fragment is
			// detached, getActivity is null and the result is dropped.
			currResp = Util.getCurrencyDataFromWeb(currString, null);
			if (getActivity() != null)
				getActivity().runOnUiThread(displayResult);
		}
	};

}
