/*
 * Base fragment for the currency tabs. On creation it works out dual-pane mode from the hosting
 * activity's details frame and restores the checked list position, which onSaveInstanceState
 * writes under the same key. showDetails clamps that position against the list and passes the
 * quote at it to the hosting activity. It also offers toasts, a single tracked progress dialog,
 * and empty add, remove, rearrange, inverse and refresh hooks that subclasses override.
 */
package mdr.currency.tab.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import mdr.currency.tab.CurrencyTabActivity;
import mdr.currencycommons.CurrencyQuote;
import mdr.stocks.commons.tab.R;

public class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";
	private Dialog m_ProgressDialog;
	protected int mCurCheckPosition;
	protected boolean mDualPane;
	protected ListView lv;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Dual pane mode when the details frame exists and is visible
		View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		// Restore saved instance
		if (savedInstanceState != null) {
			// The key must match the one written in onSaveInstanceState; a missing key gives 0.
			mCurCheckPosition = savedInstanceState
					.getInt("mCurCheckPosition", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * With 5 rows: pos 3 becomes the checked position. With pos 7 and a stored position of 6, the
	 * position resets to 0. With pos 7 and a stored position of 2, it stays 2.
	 */
	protected void showDetails(int pos) {
		if (lv != null) {
			if (lv.getCount() > pos)
				mCurCheckPosition = pos;
			else if (lv.getCount() <= mCurCheckPosition)
				mCurCheckPosition = 0;

			// The checked row is the one whose details are shown.
			if (mDualPane)
				lv.setItemChecked(mCurCheckPosition, true);

			CurrencyQuote currency = ((CurrencyQuote) lv
					.getItemAtPosition(mCurCheckPosition));
			// A row with no item is skipped, so nothing is sent to the activity.
			if (currency != null) {
				showDetails(currency);
			}
		}
	}

	/**
	 * Casts the host, so this fragment must sit in a CurrencyTabActivity or a ClassCastException
	 * is thrown.
	 */
	protected void showDetails(CurrencyQuote curr) {
		((CurrencyTabActivity) getActivity()).showDetails(curr);
	}

	public void displayToast(int resId, String errorExtender) {
		// With errorExtender "Timeout" the toast reads "Timeout : " followed by the resource text.
		String text = errorExtender != null ? errorExtender + " : "
				+ getResources().getString(resId) : getResources().getString(
				resId);
		Toast toast = Toast
				.makeText(getActivity(), text, Toast.LENGTH_LONG);
		toast.show();
	}

	public void remove() {
	}

	public void add() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurCheckPosition", mCurCheckPosition);
	}

	public void rearrange() {
	}

	public void inverse() {
	}

	public void refresh() {
	}

	protected void showProcessDialog() {
		// Dismisses any earlier dialog first, because the field only keeps the latest one and an
		// older dialog could not be closed later.
		stopProcessDialog();
		m_ProgressDialog = ProgressDialog.show(getActivity(), "",
				"Retrieving data ...", true);
	}

	protected void stopProcessDialog() {
		// Any exception from the check or dismiss is swallowed, so callers carry on.
		try {
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		} catch (Exception e) {
			// do nothing
		}
	}
}
