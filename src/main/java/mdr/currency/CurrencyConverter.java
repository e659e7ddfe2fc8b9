package mdr.currency;

import android.os.Bundle;

import mdr.currency.v2.CurrencyActivity;

/**
 * Target of the head_ccMain click in Currency, which opens it with FLAG_ACTIVITY_CLEAR_TOP: the
 * v2 screen opened on its converter tab.
 */
public class CurrencyConverter extends CurrencyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null state keeps CurrencyActivity from adding its favourites tab, which the converter
		// tab would replace at once.
		super.onCreate(savedInstanceState != null ? savedInstanceState : new Bundle());
		changeTab(findViewById(R.id.head_ccMain));
	}
}
