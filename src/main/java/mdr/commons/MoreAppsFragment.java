/*
 * Gives a tab the same centred "coming soon" text as the MoreApps activity, building a text view
 * in code and returning it as the fragment's view.
 */
package mdr.commons;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Placeholder tab for more apps.
 */
public class MoreAppsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txt = new TextView(getActivity());
		txt.setText("More apps are coming soon.");
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(20, 20, 20, 20);
		// The container is not used here, because the fragment manager adds the returned view
		// itself.
		return txt;
	}
}
