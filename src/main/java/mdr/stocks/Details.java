package mdr.stocks;

import android.app.Activity;
import android.os.Bundle;

import mdr.stock.commons.R;
import mdr.stocks.tab.DetailsFragment;

/**
 * Details of one symbol on a screen of its own: hosts DetailsFragment, which reads the extras
 * (stk_symbol, stk_isdow, optional stk_name and isSource_G) and shows its loading state on
 * progressBar.
 */
public class Details extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stk_details);
		String name = getIntent().getStringExtra("stk_name");
		// Without a stk_name extra the title is the symbol.
		setTitle(name != null ? name : getIntent().getStringExtra("stk_symbol"));
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			DetailsFragment details = new DetailsFragment();
			// All extras go to the fragment unchanged, as the arguments it reads.
			details.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.details_frame, details).commit();
		}
	}
}
