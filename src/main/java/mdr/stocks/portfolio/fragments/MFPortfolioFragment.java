/*
 * Keeps a list of fund holdings as JSON in shared preferences, prices them with a background quote
 * request and shows each row with the summed totals. onActivityCreated loads the stored list into
 * holdings, builds the adapter over that same list object, shows the totals and starts a refresh.
 * Adding (fund search result, then the units dialog), removing (multi-choice dialog) and the quote
 * update all change holdings in place. Each then stores the list, notifies the adapter and redraws
 * the totals, in that order, so the saved JSON, the rows and the total row stay in step.
 */
package mdr.stocks.portfolio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import mdr.stock.commons.R;
import mdr.stock.commons.Util;
import mdr.stock.commons.yquote.FormatObject;
import mdr.stock.commons.yquote.Result;
import mdr.stock.commons.yquote.YQuoteResponse;
import mdr.stocks.AddStock;
import mdr.stocks.portfolio.model.Holding;
import mdr.stocks.portfolio.service.MFService;
import mdr.util.HTTPUtil;

/**
 * The fund portfolio: the holdings with their units, buy and current price, change and totals,
 * and the total row. The holdings are kept as JSON in the shared preferences and priced from the
 * quote service.
 */
public class MFPortfolioFragment extends Fragment {

	/**
	 * The same file and key are used for both the read in onActivityCreated and every write in
	 * storeHoldings.
	 */
	static final String PREF_NAME = "pref_portfolio";

	static final String PREF_KEY_HOLDINGS = "pref_key_mf_holdings";

	/**
	 * Matched in onActivityResult to recognise the fund search started by add.
	 */
	protected static final int REQ_CODE_ADDMF = 0;

	/**
	 * Stays this empty list when the service returns null for the stored JSON.
	 */
	private ArrayList<Holding> holdings = new ArrayList<Holding>();
	private HoldingAdapter m_adapter;
	private ProgressBar progressBar;

	public MFPortfolioFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.portfolio_f, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown by PortfolioTask while a quote request runs, and hidden when it ends.
		progressBar = getView().findViewById(R.id.pf_progress);

		// Nothing stored yet gives the sample holding; an unreadable store gives an empty list.
		String json = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_HOLDINGS, null);
		ArrayList<Holding> stored = MFService.getMFListFromJson(json);
		if (stored != null) {
			holdings = stored;
		}
		// The adapter wraps this exact list, so later in-place edits show after
		// notifyDataSetChanged; assigning a new list to holdings after this line would leave the
		// adapter on the old one.
		m_adapter = new HoldingAdapter(getActivity(), holdings);
		((ListView) getView().findViewById(R.id.pf_list)).setAdapter(m_adapter);
		// Totals from the stored prices are shown at once, before the refresh replaces them.
		showTotal();
		refresh();
	}

	/**
	 * Prices every holding from the quote service.
	 */
	public void refresh() {
		// With no holdings there is nothing to price, so no request and no connection error
		// dialog.
		if (holdings.isEmpty()) {
			return;
		}
		if (HTTPUtil.isOnline(getActivity())) {
			// getMFString builds the request string from the holdings; it reaches doInBackground
			// as params[0].
			new PortfolioTask().execute(MFService.getMFString(holdings));
		} else {
			Util.showErrorDialog(getString(R.string.dialog_conn_error), getActivity());
		}
	}

	/**
	 * Lets the user tick the holdings to remove.
	 */
	public void remove() {
		if (holdings.isEmpty()) {
			return;
		}
		String[] displays = new String[holdings.size()];
		for (int i = 0; i < holdings.size(); i++) {
			displays[i] = holdings.get(i).getName() + " (" + holdings.get(i).getMf_code() + ")";
		}
		// Ids rather than positions are collected, because each removal shifts the positions of
		// the holdings after it.
		final ArrayList<Long> tobeRemList = new ArrayList<Long>();
		new AlertDialog.Builder(getActivity()).setTitle(R.string.pf_remove_title)
		.setMultiChoiceItems(displays, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// which is the row's position in displays, which was built from holdings in the
				// same order.
				Long id = holdings.get(which).getId();
				if (isChecked) {
					tobeRemList.add(id);
				} else {
					// id is a Long, so this calls remove(Object) and drops the matching id; a
					// primitive long would select remove(int) and remove by position instead.
					tobeRemList.remove(id);
				}
			}
		}).setPositiveButton(R.string.pf_remove_selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!tobeRemList.isEmpty()) {
					for (Long id : tobeRemList) {
						// Looks up the current position of each id, and skips the id when the
						// index is negative.
						int idx = MFService.getEditIndex(holdings, id);
						if (idx >= 0) {
							holdings.remove(idx);
						}
					}
					storeHoldings();
					m_adapter.notifyDataSetChanged();
					showTotal();
					Toast.makeText(getActivity(), R.string.pf_toast_removed, Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton(R.string.label_cancel, null).create().show();
	}

	/**
	 * Picks a fund through the fund search; its units and buy price are asked for next.
	 */
	public void add() {
		Intent intent = new Intent(getActivity(), AddStock.class);
		// Tells AddStock which kind of search to show.
		intent.putExtra("type", 5); // funds
		startActivityForResult(intent, REQ_CODE_ADDMF);
	}

	public void settings() {
		startActivity(new Intent(getActivity(), mdr.stock.commons.Settings.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search or a missing result intent adds nothing.
		if (requestCode == REQ_CODE_ADDMF && resultCode == Activity.RESULT_OK && data != null) {
			String addStk = data.getStringExtra("addStk");
			if (addStk != null && addStk.trim().length() > 0) {
				// The name and cid extras may be null; askUnits falls back to the code for both
				// the title and the stored name.
				askUnits(addStk.trim(), data.getStringExtra("addName"), data.getStringExtra("cid"));
			}
		}
	}

	private void askUnits(final String code, final String name, final String cid) {
		final View form = LayoutInflater.from(getActivity()).inflate(R.layout.portfolio_add, null);
		new AlertDialog.Builder(getActivity()).setTitle(name != null ? name + " (" + code + ")" : code)
		.setView(form).setPositiveButton(R.string.label_add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				double units = parse(((EditText) form.findViewById(R.id.pf_units_in)).getText().toString());
				double buyPrice = parse(((EditText) form.findViewById(R.id.pf_buy_price_in)).getText().toString());
				// parse returns -1 for blank or unreadable text, so blank, zero and negative input
				// are all refused with the toast, and nothing is added.
				if (units <= 0 || buyPrice <= 0) {
					Toast.makeText(getActivity(), R.string.pf_err_units, Toast.LENGTH_SHORT).show();
					return;
				}
				// The id is the current time in milliseconds. The current price, change and
				// current total start at 0 or null until the quote arrives. For example, 10 units
				// bought at 12.5 give a buy total of 125.0.
				holdings.add(new Holding(System.currentTimeMillis(), code, name != null ? name : code,
						units, buyPrice, 0.0, null, units * buyPrice, 0.0, cid));
				storeHoldings();
				m_adapter.notifyDataSetChanged();
				showTotal();
				// Prices the new holding right away.
				refresh();
			}
		}).setNegativeButton(R.string.label_cancel, null).create().show();
	}

	/**
	 * A blank or unreadable number gives -1.
	 */
	private static double parse(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void storeHoldings() {
		// An empty list is stored as "[]" so the sample holding does not come back.
		String json = MFService.getJsonStringFromList(holdings);
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_KEY_HOLDINGS, json != null ? json : "[]");
		editor.commit();
	}

	private void showTotal() {
		// A null total is shown as zero for both the buy and the current total.
		Holding total = MFService.getTotal(holdings);
		double buy = total != null ? total.getBuy_total() : 0.0;
		double curr = total != null ? total.getCurr_total() : 0.0;
		View v = getView();
		((TextView) v.findViewById(R.id.pf_total_buy)).setText(money(buy));
		((TextView) v.findViewById(R.id.pf_total_curr)).setText(money(curr));
		TextView gain = v.findViewById(R.id.pf_total_gain);
		gain.setText(gain(buy, curr));
		// Red only when the value is below cost; an equal value, including 0 against 0, is shown
		// green.
		gain.setTextColor(curr < buy ? Color.RED : Color.rgb(0, 128, 0));
	}

	static String money(double value) {
		// Locale.US keeps "." as the decimal mark on every device, and there is no grouping:
		// 1234.5 gives "1234.50".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * The gain and its percent of the buy total, e.g. "+236.50 (236.50%)".
	 */
	static String gain(double buy, double curr) {
		// The + flag always prints a sign. For example, buy 200 and curr 150 give "-50.00
		// (-25.00%)". A buy total of 0 or less gets no percent, which avoids dividing by zero.
		String str = String.format(Locale.US, "%+.2f", curr - buy);
		if (buy > 0) {
			str = str + String.format(Locale.US, " (%.2f%%)", (curr - buy) * 100 / buy);
		}
		return str;
	}

	/**
	 * The raw value, or the display text without thousands separators when there is none.
	 */
	private static Double value(FormatObject fo) {
		if (fo == null) {
			return null;
		}
		// The raw value is used first; the formatted text is only the fallback.
		String str = fo.getRaw() != null ? fo.getRaw() : fo.getFmt();
		if (str == null) {
			return null;
		}
		try {
			// For example, a fmt of "1,234.56" becomes 1234.56; any other unreadable text yields
			// null, and that quote is skipped.
			return Double.valueOf(str.replace(",", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The quote request runs off the main thread; onPreExecute and onPostExecute run on it.
	 */
	private class PortfolioTask extends AsyncTask<String, Void, YQuoteResponse> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected YQuoteResponse doInBackground(String... params) {
			return Util.getYQuoteResponse(params[0], null);
		}

		@Override
		protected void onPostExecute(YQuoteResponse resp) {
			// The fragment may have been detached while the request ran; without a fragment its
			// views, activity and strings are not available, so nothing is touched.
			if (!isAdded()) {
				return;
			}
			// The progress bar is hidden before the error check, so it also disappears when the
			// request fails.
			progressBar.setVisibility(View.GONE);
			if (resp == null) {
				Util.showErrorDialog(getString(R.string.pf_err_quote), getActivity());
				return;
			}
			// Results without a symbol or a readable price are skipped, and those holdings keep
			// their old price. The symbol is matched to mf_code ignoring case, so every holding of
			// the same fund gets the quote.
			for (Result q : resp.getQuoteResponse().getResult()) {
				Double price = value(q.getRegularMarketPrice());
				if (q.getSymbol() == null || price == null) {
					continue;
				}
				String change = q.getRegularMarketChange() != null ? q.getRegularMarketChange().getFmt() : null;
				if (change != null && q.getRegularMarketChangePercent() != null) {
					// The percent is only appended when a change text exists, with no space before
					// the parenthesis.
					change = change + "(" + q.getRegularMarketChangePercent().getFmt() + ")";
				}
				for (Holding h : holdings) {
					if (q.getSymbol().equalsIgnoreCase(h.getMf_code())) {
						h.setQuote(price, change);
					}
				}
			}
			// Saving after a quote means the next start shows the last prices until a new refresh
			// completes.
			storeHoldings();
			m_adapter.notifyDataSetChanged();
			showTotal();
		}
	}

	private class HoldingAdapter extends ArrayAdapter<Holding> {

		HoldingAdapter(Context context, ArrayList<Holding> items) {
			super(context, R.layout.portfolio_row, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and every field is set again below, so no stale text is
			// left from its previous holding.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.portfolio_row, parent, false);
			}
			Holding h = getItem(position);
			((TextView) v.findViewById(R.id.pf_code)).setText(h.getMf_code());
			((TextView) v.findViewById(R.id.pf_name)).setText(h.getName());
			((TextView) v.findViewById(R.id.pf_units)).setText(getContext().getString(R.string.pf_units,
					String.format(Locale.US, "%.3f", h.getUnits())));
			((TextView) v.findViewById(R.id.pf_buy)).setText(getContext().getString(R.string.pf_buy, money(h.getBuy_price())));
			((TextView) v.findViewById(R.id.pf_price)).setText(getContext().getString(R.string.pf_price, money(h.getCurr_price())));
			TextView change = v.findViewById(R.id.pf_change);
			change.setText(h.getChange());
			// A null change leaves the text empty and the colour green; only a leading "-" turns
			// it red.
			change.setTextColor(h.getChange() != null && h.getChange().startsWith("-") ? Color.RED : Color.rgb(0, 128, 0));
			((TextView) v.findViewById(R.id.pf_buy_total)).setText(getContext().getString(R.string.pf_buy_total, money(h.getBuy_total())));
			((TextView) v.findViewById(R.id.pf_curr_total)).setText(getContext().getString(R.string.pf_curr_total, money(h.getCurr_total())));
			return v;
		}
	}
}
