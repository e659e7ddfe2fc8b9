/*
 * Lets the user reorder a quoted symbol list in a single-choice list and return the new order to
 * the caller. The symbols list holds the order. parseSymbols builds it from the saved or incoming
 * string, move edits it and refills the adapter through getDisplays, and toCurrString turns it
 * back into a string for the saved state and the result. Names from the JSON nameString change
 * only the row text, never the returned order.
 */
package mdr.stock.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reorders a quoted symbol list such as 'EURUSD=X','GBPUSD=X'. The selected row moves with the
 * Up and Down buttons; Done returns the new order in the same quoted format as "currString".
 * When "isAlphaSortChecked" is given, a check box offers alphabetical sorting and its state is
 * returned as "isAlphaSort".
 */
public class ReArrange extends Activity {

	static final String TAG = "ReArrange";
	static final String KEY_ORDER = "rearrange_order";

	private ArrayList<String> symbols = new ArrayList<String>();
	private HashMap<String, String> names;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private CheckBox alphaSortChk;
	private boolean hasAlphaSort = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rearrange);
		setTitle(R.string.rearrange_title);

		Intent intent = getIntent();
		String currString = intent.getStringExtra("currString");
		// A saved order overrides the intent extra, so moves made before the activity was
		// recreated are kept.
		if (savedInstanceState != null && savedInstanceState.getString(KEY_ORDER) != null) {
			currString = savedInstanceState.getString(KEY_ORDER);
		}
		symbols = parseSymbols(currString);
		// names is null when nameString is missing, blank or not valid JSON; getDisplays allows
		// for that.
		names = parseNames(intent.getStringExtra("nameString"));

		listView = findViewById(R.id.rearrangeList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getDisplays());
		listView.setAdapter(adapter);

		alphaSortChk = findViewById(R.id.rearrangeAlphaSort);
		// Whether the extra is present decides this, not its value, so a caller passing false
		// still gets the check box.
		hasAlphaSort = intent.hasExtra("isAlphaSortChecked");
		if (hasAlphaSort) {
			alphaSortChk.setVisibility(View.VISIBLE);
			// Set only on first creation, so a recreated screen does not overwrite the check box's
			// restored state.
			if (savedInstanceState == null) {
				alphaSortChk.setChecked(intent.getBooleanExtra("isAlphaSortChecked", false));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the order goes into the bundle, not the selected row.
		outState.putString(KEY_ORDER, toCurrString(symbols));
	}

	public void moveUp(View v) {
		move(-1);
	}

	public void moveDown(View v) {
		move(1);
	}

	public void done(View v) {
		Intent data = new Intent();
		data.putExtra("currString", toCurrString(symbols));
		if (hasAlphaSort) {
			data.putExtra("isAlphaSort", alphaSortChk.isChecked());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Moves the selected row by step (-1 up, 1 down) and keeps it selected.
	 */
	private void move(int step) {
		int pos = listView.getCheckedItemPosition();
		int newPos = pos + step;
		// With no selected row, or a move past either end (the last of 3 rows moved down gives
		// newPos 3), nothing changes.
		if (pos == ListView.INVALID_POSITION || newPos < 0 || newPos >= symbols.size()) {
			return;
		}
		// Removing the symbol and then inserting it at newPos swaps it with its neighbour: [A,B,C]
		// with pos 1 and step -1 gives [B,A,C].
		String symbol = symbols.remove(pos);
		symbols.add(newPos, symbol);
		adapter.clear();
		adapter.addAll(getDisplays());
		adapter.notifyDataSetChanged();
		// Refilling the adapter leaves the check at the old position, so it is set again at newPos
		// to follow the moved symbol.
		listView.setItemChecked(newPos, true);
		listView.setSelection(newPos);
	}

	/**
	 * Display text of each symbol: its name from nameString, else the symbol itself.
	 */
	private ArrayList<String> getDisplays() {
		ArrayList<String> displays = new ArrayList<String>();
		for (String symbol : symbols) {
			String name = names != null ? names.get(symbol) : null;
			displays.add(name != null && name.trim().length() > 0 ? name : symbol);
		}
		return displays;
	}

	/**
	 * 'A=X','B=X' to [A=X, B=X].
	 */
	static ArrayList<String> parseSymbols(String currString) {
		ArrayList<String> list = new ArrayList<String>();
		if (currString == null || currString.trim().length() == 0) {
			return list;
		}
		// Each side loses at most one quote, and empty entries are dropped: "'A=X', ,'B=X'" gives
		// [A=X, B=X].
		for (String part : currString.trim().split(",")) {
			String symbol = part.trim();
			if (symbol.startsWith("'")) symbol = symbol.substring(1);
			if (symbol.endsWith("'")) symbol = symbol.substring(0, symbol.length() - 1);
			if (symbol.length() > 0) {
				list.add(symbol);
			}
		}
		return list;
	}

	/**
	 * [A=X, B=X] to 'A=X','B=X'.
	 */
	static String toCurrString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(",");
			// An empty list gives "".
			sb.append("'").append(list.get(i)).append("'");
		}
		return sb.toString();
	}

	private static HashMap<String, String> parseNames(String nameString) {
		if (nameString == null || nameString.trim().length() == 0) {
			return null;
		}
		try {
			// The anonymous TypeToken keeps the generic type, so Gson builds a map of strings to
			// strings.
			return new Gson().fromJson(nameString, new TypeToken<HashMap<String, String>>() {
			}.getType());
		} catch (Exception e) {
			Log.e(TAG, "Bad nameString: " + nameString, e);
			return null;
		}
	}
}
