/*
 * Runs the currency converter screen: two spinners pick the from and to currencies, a text field
 * gives the amount, and the convert button stores the pair and loads quotes. The click handler
 * fills currString, currPair, frmSymbl, toSymbl and unit; convertCurrencies shows a progress
 * dialog and starts loadData on a new thread, which fills currResp and posts displayResult back to
 * the UI thread to write the three result lines. The chart button works only after a conversion
 * has set currPair. Spinner choices can also arrive through onActivityResult from the picker that
 * CustomSpinner opens.
 */
package mdr.currency.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mdr.currency.CurrencyDetails;
import mdr.currency.R;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.CurrencyUnit;
import mdr.currencycommons.CurrencyUnitUtil;
import mdr.currencycommons.SpinnerAdapter;
import mdr.currencycommons.Util;
import mdr.util.HTTPUtil;

public class CCFragment extends Fragment {
	private ProgressDialog cc_proDialog = null;
	/**
	 * Loaded in onActivityCreated and shared by both adapters, so the from and to spinners list
	 * the same units in the same order.
	 */
	public static ArrayList<CurrencyUnit> units;
	private String currString=null;
	private String frmSymbl=null;
	private String toSymbl=null;
	private TextView chrtBtn;
	Spinner fromSpinner =null;
	Spinner toSpinner =null;
	SpinnerAdapter frmAdapter=null;
	SpinnerAdapter toAdapter=null;
	/**
	 * Written by loadData on the worker thread and read by displayResult on the UI thread.
	 */
	private CurrencyJSONResponse currResp;
	private String currPair=null;
	/**
	 * The amount as typed; reset to "1" on each click and kept at "1" when the field is blank.
	 */
	String unit="1";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v2_cc_f, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View v=getView();
			
		// With no view there is nothing to wire, so no listeners are set.
		if(v!=null){
			fromSpinner =v.findViewById(R.id.cc_spinnerFrm);
			toSpinner =v.findViewById(R.id.cc_spinnerTo);
			final EditText unitText=v.findViewById(R.id.cc_unit);
			unitText.clearFocus();
			units=CurrencyUnitUtil.getInstance(getActivity()).getCurrUnits();
			frmAdapter=new SpinnerAdapter(getActivity(), R.layout.cc_add_row, units);
			toAdapter =new SpinnerAdapter(getActivity(), R.layout.cc_add_row, units);
			
			fromSpinner.setAdapter(frmAdapter);
			toSpinner.setAdapter(toAdapter);
			
			// Restores the last stored pair, falling back to EUR and USD when nothing was stored,
			// by looking up a CurrencyUnit built from the stored code in each adapter.
			int frmPos=frmAdapter.getPosition(new CurrencyUnit(Util.getCCFromCurrFromStore(getActivity(),"EUR"), ""));
			int toPos =toAdapter.getPosition(new CurrencyUnit(Util.getCCToCurrFromStore(getActivity(),"USD"), ""));
			fromSpinner.setSelection(frmPos);
			toSpinner.setSelection(toPos);
		v.findViewById(R.id.cc_btn).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				// Cleared first so that a click with no selection leaves currString null, and
				// convertCurrencies then only closes its dialog.
				currString=null;
				unit="1";
				Editable value=unitText.getText();
				// Whitespace-only input keeps the default "1"; other input is kept as typed and is
				// not trimmed.
				if(value!=null && value.toString()!=null && !"".equals(value.toString().trim())){
					unit=value.toString();	
				}
				CurrencyUnit fromCur=(CurrencyUnit)fromSpinner.getSelectedItem();
				CurrencyUnit toCur=(CurrencyUnit)toSpinner.getSelectedItem();
				if(fromCur!=null && toCur!=null){
					frmSymbl=fromCur.getSymbol();
					toSymbl=toCur.getSymbol();
					// Requests both directions, e.g. EUR and USD give 'EURUSD=X','USDEUR=X'
					// style pairs; the result display reads quote 0 as from-to and quote 1 as
					// to-from.
					currString="'"+frmSymbl+toSymbl+"=X','"+toSymbl+frmSymbl+"=X'";
					// Only the from-to direction is kept for the chart screen.
					currPair=frmSymbl+toSymbl+"=X";
					if(getActivity()!=null)
					Util.storeCCCurrencies(getActivity(), frmSymbl, toSymbl);
				}
				convertCurrencies();
			}});
						
		
		//chart display
		chrtBtn=v.findViewById(R.id.cc_chartBtn);
		chrtBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Does nothing until a conversion has set currPair.
				if(currPair==null || currPair.trim().length()<=0)return;
				Intent i=new Intent(getActivity(), CurrencyDetails.class);
				i.putExtra("currPair", currPair);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
			}});
		//exit button
		TextView exitBtn=v.findViewById(R.id.cc_exitBtn);
		exitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CurrencyActivity) getActivity()).handleBack();
				
			}
		});
		}
	}
		
	
	/**
	 * Opens the progress dialog first; either the else branch below or displayResult, once loading
	 * ends, closes it.
	 */
	private void convertCurrencies() {
		if(getActivity()==null)return;
		showProcessDialog();
		
		boolean isOnline=HTTPUtil.isOnline(getActivity());
		if(currString!=null && currString.trim().length()!=0 && isOnline){
			Thread thread=new Thread(null,loadData,"");
			thread.start();
		}else{
			// When offline, shows an error dialog whose Retry calls this method again, so
			// connectivity is checked afresh on each retry.
			stopProcessDialog();if(!isOnline){
				AlertDialog alert=mdr.stock.commons.Util.getErrorDialog(getString(R.string.dialog_conn_error), getActivity());
				alert.setButton(DialogInterface.BUTTON_POSITIVE,"Retry", new DialogInterface.OnClickListener() {

				public void onClick(final DialogInterface dialog, final int which) {
					convertCurrencies();
								
							}
						});
				alert.show();
			}

		}	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code comes from CustomSpinner: 1 sets the from spinner, and any other code
		// sets the to spinner.
		if(resultCode==Activity.RESULT_OK){
			String resStr=data.getStringExtra("code");
			CurrencyUnit result=new CurrencyUnit(resStr, "");
			if(requestCode==1){
				//from
				fromSpinner.setSelection(frmAdapter.getPosition(result));
			}else{
				//to
				toSpinner.setSelection(toAdapter.getPosition(result));
			}
			
		}
	}
	
	/**
	 * Quote 0 is read as from-to and quote 1 as to-from; if only one quote arrives, it fills both
	 * lines. For example, with unit "2", EUR to USD and quote 0 at "1.10", the second line reads
	 * "1 EUR = 1.10 USD" and the first reads "2 EUR = " followed by Util.getCCResult("2", "1.10")
	 * and " USD".
	 */
	Runnable displayResult = new Runnable() {
		public void run() {
			if(currResp!=null && currResp.getQuotes()!=null){
				ArrayList<CurrencyQuote> quotes=currResp.getQuotes();
				if(quotes.size()>0){
					// The chart button appears only after at least one quote has arrived.
					chrtBtn.setVisibility(View.VISIBLE);
				CurrencyQuote frmCurr=quotes.get(0);
				CurrencyQuote toCurr= frmCurr;
				if(quotes.size()>1)toCurr=quotes.get(1);
				
				if(frmCurr!=null && toCurr!=null && getView()!=null){
					String frmQuote=frmCurr.getLastTradePriceOnly();
					String toQuote =toCurr.getLastTradePriceOnly();
					String result= Util.getCCResult(unit, frmQuote);
				String res1=unit+" "+frmSymbl+" = "+result+" "+toSymbl;
				String res2="1 "+frmSymbl+" = "+frmQuote+" "+toSymbl;
				String res3="1 "+toSymbl+" = "+toQuote+" "+frmSymbl;
				TextView res1View=getView().findViewById(R.id.cc_resultMain);
				TextView res2View=getView().findViewById(R.id.cc_resultFrmshrtTxt);
				TextView res3View=getView().findViewById(R.id.cc_resultToshrtTxt);
				if(res1View!=null)res1View.setText(res1);
				if(res2View!=null)res2View.setText(res2);
				if(res3!=null)res3View.setText(res3);
				}
				}
			}
				// Runs whether or not quotes came back, so the dialog opened by convertCurrencies
				// is closed in every case.
				stopProcessDialog();
			}
	};
	Runnable loadData=new Runnable() {
		public void run() {
				// Runs on the worker thread; StaticData decides the data source passed with the
				// quoted pair list.
				currResp=Util.getCurrencyDataFromWeb(currString,StaticData.getD_source());
				// Skipped when the fragment is no longer attached to an activity.
				if(getActivity()!=null)
					getActivity().runOnUiThread(displayResult);
		}
	  };
	  private void showProcessDialog()  {
		if(getActivity()==null) return;
		// Opens a dialog only when none is showing, so repeated clicks don't stack dialogs.
		if(cc_proDialog==null||!cc_proDialog.isShowing()){
			cc_proDialog=ProgressDialog.show(getActivity(), "","Loading details...", true);
		}
		}
	  private void stopProcessDialog()  {
		try{
				if((cc_proDialog != null && cc_proDialog.isShowing())){
					cc_proDialog.dismiss();
				}
		} catch(Exception ex){
			}
	}
	  
	@Override
	public void onStart() {
		super.onStart();
	}

	public void loadTopApps(View view) {
	}
}
