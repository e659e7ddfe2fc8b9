/*
 * Replaces the spinner's dropdown with the AutoComplete activity, which the fragment in main_f
 * launches for a result. The request code, 2 for cc_spinnerTo and 1 for any other spinner, tells
 * CCFragment.onActivityResult which spinner to update.
 */
package mdr.currency.v2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import mdr.currency.R;
import mdr.currencycommons.AutoComplete;

public class CustomSpinner extends Spinner {

	Fragment hostFragment;

	public CustomSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The context must be a FragmentActivity, and the host fragment is looked up once, when
		// the spinner is built.
		FragmentActivity activity = (FragmentActivity) context;
		FragmentManager fm = activity.getSupportFragmentManager();
		hostFragment = fm.findFragmentById(R.id.main_f);
	}

	@Override
	public boolean performClick() {
		int code=1;
		if(R.id.cc_spinnerTo==this.getId()){
			code=2;
		}
		Intent i= new Intent(hostFragment.getActivity(), AutoComplete.class);
		hostFragment.startActivityForResult(i, code);
		return true;
	}
}
