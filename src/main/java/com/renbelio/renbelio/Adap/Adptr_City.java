/*
 * Adapter that shows a list of F_City entries as one text row each, passing every city string
 * through Html.fromHtml so any simple HTML markup in it is rendered.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbelio.renbelio.Frame.F_City;
import com.renbelio.renbelio.R;

import java.util.ArrayList;

public class Adptr_City extends BaseAdapter {

	private Activity activity;
	LayoutInflater inflater = null;
	/**
	 * Replaced by the caller's list in the constructor, so changes the caller makes to that list
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<F_City> aldata = new ArrayList<>();
	ProgressDialog pd;

	public Adptr_City(ArrayList<F_City> aldata, Activity activity) {
		try {
			this.activity = activity;
			this.aldata = aldata;
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			pd = new ProgressDialog(activity);
			pd.setMessage("please wait...");
			pd.setCancelable(false);
		} catch (Exception e) {

		}
	}

	@Override
	public int getCount() {
		return aldata.size();
	}

	@Override
	public F_City getItem(int position) {
		return aldata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null v means there is no recycled row: inflate one and keep its TextView in a
		// ViewHolder tag so reused rows skip findViewById.
		if (v == null) {
			v = inflater.inflate(R.layout.item_place_list, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.tvName);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tvName.setText(Html.fromHtml(getItem(position).getCity()));

		return v;
	}

	static class ViewHolder {
		TextView tvName;
	}


}
