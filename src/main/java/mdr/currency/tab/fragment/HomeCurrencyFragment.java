/*
 * Shows exchange rates from a chosen home currency to a fixed set of currency codes, fetched in
 * the background and listed one row per code. onActivityCreated reads the stored home currency,
 * wires a spinner that opens a search screen instead of its dropdown, binds the list, and calls
 * loadData. loadData builds query strings from homeCurrency, the static codes array and isInverse,
 * then starts HomeCurrencyTask, whose onPostExecute refills the adapter. The adapter reads
 * invCurrencies, codes and unit by row position, so those must stay aligned with the quote list.
 */
package mdr.currency.tab.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mdr.currencycommons.AutoComplete;
import mdr.currencycommons.CurrencyJSONResponse;
import mdr.currencycommons.CurrencyQuote;
import mdr.currencycommons.CurrencyUnit;
import mdr.currencycommons.CurrencyUnitUtil;
import mdr.currencycommons.ImageUtil;
import mdr.currencycommons.SpinnerAdapter;
import mdr.stocks.commons.tab.R;
import mdr.util.HTTPUtil;

public class HomeCurrencyFragment extends BaseFragment
{

	/**
	 * Preference key under which the home currency code is saved; DEFAULT_HOMECURR is used when
	 * nothing is stored yet.
	 */
	public static final String PREF_HOMECURR_KEY = "pref_HomeCurrency";
	public static final String DEFAULT_HOMECURR = "EUR";
	public static final int REQ_CODE_SRCHCURR = 0;
	/**
	 * Despite the name, this stores the earliest time in milliseconds at which the next
	 * notification toast may appear, not the last time one was shown.
	 */
	static final String PREF_NOTIFICATION_KEY = "pref_home_currLastNotiTime";

	private HomeCurrencyTask currListTask;

	private HomeCurrencyAdapter m_adapter;

	Spinner spinner = null;

	SpinnerAdapter spAdapter = null;

	private ArrayList<CurrencyQuote> currencies = null;
	/**
	 * Written from the background thread and read by the adapter by row position; null whenever
	 * the two responses do not match in size.
	 */
	private ArrayList<CurrencyQuote> invCurrencies = null;
	private String homeCurrency = null;

	/**
	 * Passed with each row's price to getHCResult when the price text is built.
	 */
	private String unit = "1";

	/**
	 * Static, so all instances share it; row icons are picked by position from this array.
	 */
	private static String[] codes;

	/**
	 * Flipped by inverse(), passed into the query builder, and reset to false when a new home
	 * currency is chosen.
	 */
	private boolean isInverse = false;
	private Resources res;

	private AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ctab_home_currency, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		res = getResources();
		codes = res.getStringArray(R.array.hc_codes_array);

		homeCurrency = getActivity().getPreferences(Context.MODE_PRIVATE)
				.getString(PREF_HOMECURR_KEY, DEFAULT_HOMECURR);
		View v = getView();

		if (v != null)
		{
			spinner = v.findViewById(R.id.hc_spinner);
			ArrayList<CurrencyUnit> currUnits = CurrencyUnitUtil
					.getInstance(getActivity()).getCurrUnits();

			spAdapter = new SpinnerAdapter(getActivity(),
					R.layout.ctab_hc_add_row, currUnits);

			spinner.setAdapter(spAdapter);

			// A CurrencyUnit with an empty second field is built only to look up the position of
			// the stored code in the spinner's adapter.
			int pos = spAdapter.getPosition(new CurrencyUnit(homeCurrency, ""));
			spinner.setSelection(pos);
			// Returning true consumes every touch, so the spinner's own dropdown never opens; only
			// ACTION_DOWN starts the search screen.
			spinner.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						gotoSearch();
					}
					return true;
				}
			});

			lv = v.findViewById(R.id.hc_list);

			currencies = new ArrayList<CurrencyQuote>();
			m_adapter = new HomeCurrencyAdapter(getActivity(),
					R.layout.ctab_row, currencies);
			lv.setAdapter(m_adapter);
			// Single choice is enabled only in dual pane, where the clicked row stays highlighted
			// beside the details.
			if (mDualPane)
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View itemview,
						int position, long idInDB)
				{
					CurrencyQuote item = (CurrencyQuote) parent
							.getItemAtPosition(position);
					// check for not null.
					if (item == null || item.Symbol == null)
						return;

					// update the selected item and its information
					mCurCheckPosition = position;
					if (mDualPane)
					{
						// We can display everything
						// in-place with fragments.
						// Have the list highlight this item
						// and show the data.
						lv.setItemChecked(mCurCheckPosition, true);
					}
					// Show details
					showDetails(item);
				}
			});

			loadData();
		}
	}

	public void loadData()
	{
		// When offline, an error dialog with a Retry button is shown; Retry calls loadData again,
		// so it keeps reappearing until the device is online or the dialog is dismissed.
		if (!HTTPUtil.isOnline(getActivity()))
		{
			stopProcessDialog();
			dialog = mdr.stock.commons.Util.getErrorDialog(
					getString(R.string.dialog_conn_error), getActivity());
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							loadData();
						}
					});
			dialog.show();
		} else
		{
			String[] param = mdr.currencycommons.Util
					.formHomeCurrStringArray(homeCurrency, codes, isInverse);

			// A null query array starts no task, and the list keeps its previous rows.
			if (param != null)
			{
				currListTask = new HomeCurrencyTask();
				currListTask.execute(param);
			}
		}
	}

	@Override
	public void refresh()
	{
		loadData();
	}

	@Override
	public void inverse()
	{
		isInverse = !isInverse;
		loadData();
	}

	private void gotoSearch()
	{
		Intent i = new Intent(getActivity(), AutoComplete.class);
		startActivityForResult(i, REQ_CODE_SRCHCURR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Only the search request is handled; a null code or the current home currency changes
		// nothing and triggers no reload.
		case REQ_CODE_SRCHCURR:
			if (resultCode == Activity.RESULT_OK)
			{
				String code = data.getStringExtra("code");
				if (code != null && !code.equals(homeCurrency))
				{
					homeCurrency = code;
					// A newly chosen currency always starts in direct rather than inverse mode.
					isInverse = false;
					int pos = spAdapter.getPosition(new CurrencyUnit(
							homeCurrency, ""));
					spinner.setSelection(pos);
					// The choice is saved before reloading, so the next onActivityCreated restores
					// it.
					storeState();
					loadData();
				}
			}
		}
	}

	private void storeState()
	{
		if (homeCurrency != null)
		{
			SharedPreferences.Editor editor = getActivity().getPreferences(
					Context.MODE_PRIVATE).edit();
			editor.putString(PREF_HOMECURR_KEY, homeCurrency.trim());
			editor.commit();
		}
	}

	@Override
	public void onDestroy()
	{
		stopProcessDialog();

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		try
		{
			// Cancelling keeps a late onPostExecute from touching this fragment; onCancelled then
			// closes the progress dialog.
			if (currListTask != null && !currListTask.isCancelled())
				currListTask.cancel(true);
		} catch (Exception e)
		{

		}
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private class HomeCurrencyAdapter extends ArrayAdapter<CurrencyQuote>
	{

		private ArrayList<CurrencyQuote> items;

		public HomeCurrencyAdapter(Context context, int textViewResourceId,
				ArrayList<CurrencyQuote> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ctab_homecurr_row, null);
			}
			CurrencyQuote cq = null;
			// Guards against positions past the item list, which leaves cq null and the row
			// content unchanged.
			if (position < items.size())
			{
				cq = items.get(position);
			}

			CurrencyQuote invcq = null;
			// Safe to index only because the task keeps invCurrencies solely when its size equals
			// the direct quote list.
			if (invCurrencies != null)
				invcq = invCurrencies.get(position);

			if (cq != null)
			{
				ImageView img = v.findViewById(R.id.hc_currImg);
				// The icon is set only where codes has an entry for this position.
				if (position < codes.length)
					img.setImageDrawable(ImageUtil.getDrawable(res,
							codes[position]));
				TextView rowCurName = v
						.findViewById(R.id.hc_row_currname);

				String symbolPairs[] = cq.getSymbolPairs();

				String rate = "";
				String price = cq.getLastTradePriceOnly();
				// For pairs ["EUR","USD"] with price 1.1, the name reads "EUR / USD" and the rate
				// reads "1 EUR = " plus the formatted 1.1 plus " USD".
				if (symbolPairs != null && symbolPairs.length == 2)
				{
					rowCurName.setText(symbolPairs[0] + " / " + symbolPairs[1]);
					// A pair of the same currency ignores the quote: the rate is fixed at 1 and
					// the price becomes "1".
					if (!symbolPairs[0].equals(symbolPairs[1]))
					{
						rate = "1 " + symbolPairs[0]
								+ " = "
								+ mdr.currencycommons.Util
										.getFormattedCurrency(cq
												.getLastTradePriceOnly()) + " "
								+ symbolPairs[1];
					} else
					{
						rate = "1 " + symbolPairs[0] + " = 1 "
								+ symbolPairs[1];
						price = "1";
					}
				}

				String rateRight = "";

				if (invcq != null)
				{
					String[] invPairs = invcq.getSymbolPairs();
					if (invPairs != null && invPairs.length == 2)
					{
						// When the inverse pair is the same currency, the right-hand text reuses
						// the direct rate string.
						if (invPairs[0].equals(invPairs[1]))
							rateRight = rate;
						else
							rateRight = "1 "
									+ invPairs[0]
									+ " = "
									+ mdr.currencycommons.Util
											.getFormattedCurrency(invcq
													.getLastTradePriceOnly())
									+ " " + invPairs[1];
					}
				}

				// Only the inverse rate text is written to this row view; the direct rate string
				// reaches the screen only through that same-currency case.
				TextView rowRateRight = v
						.findViewById(R.id.hc_row_rate_right);
				rowRateRight.setText(rateRight);

				TextView rowPrice = v
						.findViewById(R.id.hc_row_price);
				rowPrice.setText(mdr.currencycommons.Util.getHCResult(unit,
						price));
			}

			return v;
		}
	}

	/**
	 * params[0] holds the direct query; the optional params[1] holds the second query used for the
	 * inverse column.
	 */
	private class HomeCurrencyTask extends
			AsyncTask<String, Void, CurrencyJSONResponse>
	{

		@Override
		protected void onCancelled()
		{
			stopProcessDialog();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			if (!isCancelled())
				showProcessDialog();
		}

		@Override
		protected CurrencyJSONResponse doInBackground(String... params)
		{
			CurrencyJSONResponse jsonResp = null;

			// Connectivity is checked again here because it can drop after loadData; when offline,
			// null is returned and no rows change.
			if (mdr.currencycommons.Util.isOnline(getActivity()))
			{
				jsonResp = mdr.currencycommons.Util.getCurrencyDataFromWeb(
						params[0], null);

				CurrencyJSONResponse invjsonResp = null;
				if (params.length > 1)
					invjsonResp = mdr.currencycommons.Util
							.getCurrencyDataFromWeb(params[1], null);
				// Inverse quotes are kept only when both lists are non-null and equal in size, so
				// that per-row indexing by position lines up. Otherwise no inverse list is kept.
				if (jsonResp != null && invjsonResp != null
						&& jsonResp.getQuotes() != null
						&& invjsonResp.getQuotes() != null
						&& jsonResp.getQuotes().size() == invjsonResp
								.getQuotes().size())
					invCurrencies = invjsonResp.getQuotes();
				else
					invCurrencies = null;
			}

			return jsonResp;
		}

		@Override
		protected void onPostExecute(CurrencyJSONResponse json)
		{
			stopProcessDialog();
			// The dialog is stopped before this check so that it closes even if the task was
			// cancelled.
			if (isCancelled())
				return;
			if (json != null && json.getQuotes() != null)
			{

				try
				{
					currencies = json.getQuotes();
					// An empty result leaves the existing rows in place.
					if (currencies.size() > 0)
					{
						// The adapter is cleared and then refilled quote by quote, so rows follow
						// the response order, which the icon and inverse lookups depend on.
						m_adapter.clear();
						m_adapter.notifyDataSetChanged();
						for (CurrencyQuote cq : currencies)
							m_adapter.add(cq);

						// Call to update fragment
						if (mDualPane)
						{
							// In dual pane, the details pane is refreshed for the row that was
							// already checked.
							showDetails(mCurCheckPosition);
						}

						// Notification
						long nextNotiTime = getActivity().getPreferences(
								Context.MODE_PRIVATE).getLong(
								PREF_NOTIFICATION_KEY, 0);
						long callTime = System.currentTimeMillis();

						// On the first run the stored value defaults to 0, so the toast shows; a
						// call at time t stores t + 86,400,000, and no toast appears again until
						// that time has passed.
						if (callTime > nextNotiTime)
						{
							displayToast(R.string.toast_noti_curr_details,
									null);
							SharedPreferences.Editor editor = getActivity()
									.getPreferences(Context.MODE_PRIVATE)
									.edit();
							// currently using 24 hours
							editor.putLong(PREF_NOTIFICATION_KEY, callTime
									+ (24 * 60 * 60 * 1000));
							editor.commit();
						}
					}
				} finally
				{
					// The dialog is stopped again in finally, so it closes even if refilling the
					// list throws.
					stopProcessDialog();
				}
			} else
			{
				stopProcessDialog();
			}
		}
	}
}
