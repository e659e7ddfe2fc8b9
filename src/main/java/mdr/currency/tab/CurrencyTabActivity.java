package mdr.currency.tab;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import mdr.commons.ad.StaticData;
import mdr.currency.tab.fragment.BaseFragment;
import mdr.currency.tab.fragment.CCFragment;
import mdr.currency.tab.fragment.CurrencyDetailsFragment;
import mdr.currency.tab.fragment.CurrencyFragment;
import mdr.currency.tab.fragment.HomeCurrencyFragment;
import mdr.currencycommons.CurrencyQuote;
import mdr.stocks.commons.tab.R;
import mdr.stocks.tab.StockListTab;

/**
 * Tabbed host of the currency tablet app: the currency list, the converter and the home currency.
 * The menu's actions go to the shown tab's fragment; a chosen pair is shown in the details pane
 * when the layout has one, otherwise on a screen of its own.
 */
public class CurrencyTabActivity extends StockListTab {

	/** One fragment class and tag per tab, in the order of ctab_head_titles. */
	private static final Class[] TAB_FRAGMENTS = { CurrencyFragment.class, CCFragment.class,
			HomeCurrencyFragment.class };
	/**
	 * Both arrays are indexed by tab position. They must match ctab_head_titles in length and
	 * order.
	 */
	private static final String[] TAB_TAGS = { "currency_list", "converter", "home_currency" };

	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which adds the tabs.
		if (savedInstanceState != null) {
			// Restores the tab shown before the activity was recreated. It defaults to the first
			// tab.
			tab = savedInstanceState.getInt("tab", tab);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void actionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (!isTitle) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		String[] headtags = getResources().getStringArray(R.array.ctab_head_titles);
		for (int i = 0; i < headtags.length; i++) {
			// The saved tab is added selected. Adding a selected tab calls onTabSelected, which
			// loads its fragment.
			actionBar.addTab(actionBar.newTab().setText(headtags[i]).setTabListener(this), i, tab == i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ctab_menu, menu);

		if (!StaticData.isEEA()) {
			// EEAUtil shows the consent dialog only in the EEA, so the item is hidden elsewhere.
			menu.findItem(R.id.menu_consent).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// A detached fragment belongs to a tab that is no longer shown, so its actions are not
		// run.
		if (currentFragment instanceof BaseFragment && !currentFragment.isDetached()) {
			BaseFragment fragment = (BaseFragment) currentFragment;

			if (itemId == R.id.menu_add) {
				fragment.add();
				return true;
			} else if (itemId == R.id.menu_remove) {
				fragment.remove();
				return true;
			} else if (itemId == R.id.menu_rearrange) {
				fragment.rearrange();
				return true;
			} else if (itemId == R.id.menu_inverse) {
				fragment.inverse();
				return true;
			} else if (itemId == R.id.menu_refresh) {
				showInterstitialInside();
				fragment.refresh();
				return true;
			}
		}

		// Exit and consent are handled as in the stocks host.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int pos = tab.getPosition();
		// Kept so that onSaveInstanceState stores the tab now shown.
		this.tab = pos;

		showInterstitialInside();

		// A tab's fragment is kept by its tag and attached again when the tab comes back.
		currentFragment = getFragmentManager().findFragmentByTag(TAB_TAGS[pos]);
		if (currentFragment == null) {
			// Each tab's fragment gets the activity's extras as its arguments.
			currentFragment = Fragment.instantiate(this, TAB_FRAGMENTS[pos].getName(), getIntent().getExtras());
			// The tag is what findFragmentByTag looks up when this tab is chosen again.
			ft.replace(R.id.titles, currentFragment, TAB_TAGS[pos]);
		} else {
			ft.attach(currentFragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (currentFragment != null && !currentFragment.isDetached()) {
			// Detaching keeps the fragment and its state in the fragment manager, so attach can
			// bring it back.
			ft.detach(currentFragment);
		}
	}

	public void showDetails(CurrencyQuote curr) {
		Bundle args = new Bundle();
		args.putString("stk_symbol", curr.getSymbol());
		args.putString("stk_name", curr.getName());
		// The pair is quoted as 'EURUSD=X', the form CurrencyDetailsFragment.inverse expects.
		args.putBoolean("isSource_G", false);

		View details = findViewById(R.id.details);
		// A present and visible details pane (two-pane layout) gets the fragment. Otherwise the
		// pair opens on a screen of its own.
		if (details != null && details.getVisibility() == View.VISIBLE) {
			CurrencyDetailsFragment detailsFragment = new CurrencyDetailsFragment();
			detailsFragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(R.id.details, detailsFragment).commit();
		} else {
			Intent intent = new Intent(this, CurrencyDetailsActivity.class);
			intent.putExtras(args);
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, before the tabs are added.
		outState.putInt("tab", tab);
	}
}
