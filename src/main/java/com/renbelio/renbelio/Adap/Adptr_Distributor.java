/*
 * Lists distributors with name, email, phone, distance with address, an offer badge and a logo,
 * and lets the list be narrowed by name. Two list references are kept: alData holds the full list
 * given at construction and al holds what is shown. ItemFilter always searches alData and replaces
 * al with the matches, so an empty query brings back every entry. Tapping a row opens Product with
 * the distributor's id and name and the category id passed in at construction.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Distributor;
import com.renbelio.renbelio.Main.Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adptr_Distributor extends BaseAdapter implements Filterable {
	Activity activity;
	LayoutInflater inflater = null;
	ArrayList<F_Distributor> alData = new ArrayList<>(), al;
	Utilities utils;
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Category id passed on unchanged to Product when a row is tapped.
	 */
	String c_id;

	public Adptr_Distributor(Activity activity, ArrayList<F_Distributor> al, String c_id) {
		this.activity = activity;
		this.al = al;
		this.alData = al;
		this.c_id = c_id;
		inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null shown list counts as zero rows.
		return al == null ? 0 : al.size();
	}

	@Override
	public F_Distributor getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_distributor, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) v.findViewById(R.id.ivlogo);
			holder.ivOffer = (ImageView) v.findViewById(R.id.ivOffer);
			holder.tvName = (TextView) v.findViewById(R.id.tvName);
			holder.tvMail = (TextView) v.findViewById(R.id.tvMail);
			holder.tvAddress = (TextView) v.findViewById(R.id.tvAddress);
			holder.tvMobile = (TextView) v.findViewById(R.id.tvMobile);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		utils = new Utilities(activity);

		holder.tvName.setText(getItem(position).getName());


		// The offer badge is visible only when offer_enable is "1", compared ignoring case.
		holder.ivOffer.setVisibility(getItem(position).getOffer_enable().equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);

		holder.tvMail.setText(getItem(position).getEmail());

		holder.tvMobile.setText(getItem(position).getMo_no());

		// The "##.##" pattern keeps at most two decimals and drops trailing zeros, so a km of
		// "3.456" shows 3.46 and "5.0" shows 5. getKm must parse as a double, or parseDouble
		// throws NumberFormatException.
		DecimalFormat decimalFormat = new DecimalFormat("##.##");
		String dst = decimalFormat.format(Double.parseDouble(getItem(position).getKm()));

		holder.tvAddress.setText(Html.fromHtml(dst + " km <br/>" + getItem(position).getAddress()));

		// The email block is hidden when the trimmed email is empty.
		v.findViewById(R.id.llMail).setVisibility(getItem(position).getEmail().trim().length() == 0 ? View.GONE : View.VISIBLE);

		// The logo URL is Db.distributor_img followed by the file name. A null name or the literal
		// text "null" passes a null URL instead of skipping the call, so the recycled view is
		// still handed to the loader.
		if (getItem(position).getImage() != null && !getItem(position).getImage().equalsIgnoreCase("null")) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
			ImageLoader.getInstance().displayImage(Db.distributor_img
					+ getItem(position).getImage(), holder.ivLogo,
					SFApplication.Imageoptions, null);
		} else {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
			ImageLoader.getInstance().displayImage(null, holder.ivLogo, SFApplication.Imageoptions, null);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startActivity(new Intent(activity, Product.class)
						.putExtra("id", getItem(position).getId())
						.putExtra("c_id", c_id)
						.putExtra("name", getItem(position).getName()));
			}
		});

		return v;
	}

	static class ViewHolder {
		ImageView ivLogo, ivOffer;
		TextView tvName, tvMail, tvAddress, tvMobile;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-insensitive substring test on the name, so "agen" matches "Green
			// Agencies" and an empty constraint keeps every distributor.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final ArrayList<F_Distributor> list = alData;

			int count = list.size();
			final ArrayList<F_Distributor> nlist = new ArrayList<>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).getName();
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			// Runs on the UI thread; al now points at the match list while alData still holds the
			// full one.
			al = (ArrayList<F_Distributor>) results.values;
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}

	}


}
