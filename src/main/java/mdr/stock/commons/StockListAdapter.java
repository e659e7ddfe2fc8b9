package mdr.stock.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a stock list: the name (the symbol when there is none), the last price and the change,
 * red when negative, green otherwise. rowLayout is stocklist_row.
 */
public class StockListAdapter extends ArrayAdapter<StockQuote> {
	/**
	 * Any quote not marked negative shows in this green, a zero change included.
	 */
	static final int CHANGE_UP = Color.rgb(0, 150, 0);
	private final int rowLayout;

	public StockListAdapter(Context context, int rowLayout, ArrayList<StockQuote> items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled, so every text and color is set again for each position.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		StockQuote q = getItem(position);
		if (q != null) {
			((TextView) v.findViewById(R.id.stkRowName)).setText(Util.isNullOrEmpty(q.getName()) ? q.getSymbol() : q.getName());
			((TextView) v.findViewById(R.id.stkRowPrice)).setText(q.getLastTradePriceOnly());
			TextView change = v.findViewById(R.id.stkRowChange);
			change.setText(q.getChange());
			change.setTextColor(q.isNegative() ? Color.RED : CHANGE_UP);
		}
		return v;
	}
}
