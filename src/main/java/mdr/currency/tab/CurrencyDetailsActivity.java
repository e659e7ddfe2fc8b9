package mdr.currency.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import mdr.currency.tab.fragment.CurrencyDetailsFragment;
import mdr.stocks.commons.tab.R;

/**
 * Details of one currency pair on a screen of its own (one pane): hosts CurrencyDetailsFragment,
 * which reads the extras stk_symbol, stk_name and isSource_G, and offers its Inverse and Refresh.
 */
public class CurrencyDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stk_details);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			CurrencyDetailsFragment details = new CurrencyDetailsFragment();
			details.setArguments(getIntent().getExtras());
			// The fragment goes in details_frame, where onOptionsItemSelected looks it up.
			getFragmentManager().beginTransaction().add(R.id.details_frame, details).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ctab_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cast relies on details_frame holding the CurrencyDetailsFragment added in onCreate.
		CurrencyDetailsFragment details = (CurrencyDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.details_frame);

		if (item.getItemId() == R.id.menu_inverse) {
			details.inverse();
			return true;
		} else if (item.getItemId() == R.id.menu_refresh) {
			details.refresh();
			return true;
		}
		// Any other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
