package mdr.stocks.portfolio;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import mdr.stock.commons.R;
import mdr.stocks.portfolio.fragments.MFPortfolioFragment;

/**
 * Hosts the fund portfolio; the buttons below it add, remove and refresh holdings.
 */
public class PortfolioActivity extends Activity {

	private static final String FRAGMENT_TAG = "portfolio";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portfolio);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// The launch intent's extras become the fragment's arguments.
			Fragment f = Fragment.instantiate(this, MFPortfolioFragment.class.getName(), getIntent().getExtras());
			getFragmentManager().beginTransaction().replace(R.id.pf_frame, f, FRAGMENT_TAG).commit();
		}
	}

	/**
	 * Looked up by tag on each call rather than kept in a field, so after recreation this is the
	 * restored fragment.
	 */
	private MFPortfolioFragment portfolio() {
		return (MFPortfolioFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	}

	/**
	 * Each handler takes a View so it fits a click listener; the view itself is not used.
	 */
	public void add(View view) {
		portfolio().add();
	}

	public void remove(View view) {
		portfolio().remove();
	}

	public void refresh(View view) {
		portfolio().refresh();
	}
}
