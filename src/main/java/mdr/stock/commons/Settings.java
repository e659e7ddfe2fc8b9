package mdr.stock.commons;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

/**
 * How the stock list shows its rows: by code ("C"), by name ("N") or by code and name ("CN").
 * The choice is kept in the default shared preferences under "pref_key_stklist_settings"; Done
 * stores it and returns RESULT_OK, Back leaves it as it was.
 */
@SuppressWarnings("deprecation")
public class Settings extends Activity {

	static final String PREF_KEY_STKLIST_SETTINGS = "pref_key_stklist_settings";

	private RadioGroup displayGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stklist_settings);
		setTitle(R.string.settings_title);

		displayGroup = findViewById(R.id.settingsDisplay);
		// On recreation the radio group restores its own checked button.
		if (savedInstanceState == null) {
			// When the preference is unset, the stocklist_stock_display string resource is used.
			String displayPref = PreferenceManager.getDefaultSharedPreferences(this)
					.getString(PREF_KEY_STKLIST_SETTINGS, getString(R.string.stocklist_stock_display));
			// "CN" in any case gives code and name; any other value with a capital N gives name;
			// anything else gives code.
			if ("CN".equalsIgnoreCase(displayPref)) {
				displayGroup.check(R.id.settingsCodeName);
			} else if (displayPref != null && displayPref.contains("N")) {
				displayGroup.check(R.id.settingsName);
			} else {
				displayGroup.check(R.id.settingsCode);
			}
		}
	}

	public void done(View v) {
		int checked = displayGroup.getCheckedRadioButtonId();
		String displayPref = "C";
		if (checked == R.id.settingsName) {
			displayPref = "N";
		} else if (checked == R.id.settingsCodeName) {
			displayPref = "CN";
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(PREF_KEY_STKLIST_SETTINGS, displayPref);
		// commit writes synchronously, so the caller sees the new value when this activity
		// returns.
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
}
