/*
 * Adapts a list of currency units for a spinner. Each row is built by inflating a layout and
 * filling its name text, and in the closed view only, a flag image. Both public view methods hand
 * off to one private builder that takes a drop-down flag.
 */
package mdr.currencycommons;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<CurrencyUnit> {

	int viewResource;
	LayoutInflater inflater;
	ArrayList<CurrencyUnit> units;
	Resources res;

	public SpinnerAdapter(Context context, int viewResourceId, ArrayList<CurrencyUnit> data) {
		super(context, viewResourceId, data);
		this.viewResource = viewResourceId;
		this.units = data;
		// The resources are passed to ImageUtil.getDrawable with each unit's symbol when the flag
		// image is filled.
		this.res = context.getResources();
		inflater =(LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getView(position, convertView, parent, true);
	}


	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return getView(position, convertView, parent, false);
	}

	/**
	 * Inflates a fresh row on every call: the constructor's layout when closed, cc_dropdown when
	 * open. A null item, or a row lacking the image or name view, is returned with that part
	 * unfilled.
	 */
	private View getView(int position, View convertView,
			ViewGroup parent, boolean dropDown) {
		View view = convertView;
		if(!dropDown){
			view = inflater.inflate(viewResource, null);
		}else{
			view = inflater.inflate(R.layout.cc_dropdown, null);
		}
		CurrencyUnit unit = getItem(position);
		if(unit!=null){
			ImageView currImg = view.findViewById(R.id.currImg);
			CheckedTextView nameTV = view.findViewById(R.id.name);
			if(currImg!=null && !dropDown){
				currImg.setImageDrawable(ImageUtil.getDrawable(res, unit.getSymbol()));
			}
			if(nameTV!=null){
				nameTV.setText(unit.getName());
			}
		}

		return view;
	}
}
