/*
 * Shows product categories as an image plus a name and lets them be narrowed by name. alData keeps
 * the full list from the constructor, while al is the list rows are built from. ItemFilter matches
 * against alData, swaps al for the result and notifies the view. Tapping a row opens Distributor
 * with the category's id and name.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.content.Intent;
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
import com.renbelio.renbelio.Frame.F_Cat;
import com.renbelio.renbelio.Main.Distributor;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class Adptr_Home_Category extends BaseAdapter implements Filterable {
    Activity activity;
    LayoutInflater inflater = null;
    ArrayList<F_Cat> alData = new ArrayList<>(), al;
    Utilities utils;
    private ItemFilter mFilter = new ItemFilter();

    public Adptr_Home_Category(Activity activity, ArrayList<F_Cat> al) {
        this.activity = activity;
        this.al = al;
        this.alData = al;
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null shown list reports zero rows.
        return al == null ? 0 : al.size();
    }

    @Override
    public F_Cat getItem(int position) {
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
            // Inflate only when there is no recycled row; the ViewHolder tag lets reused rows skip
            // findViewById.
            v = inflater.inflate(R.layout.item_homelist, null);
            holder = new ViewHolder();
            holder.ivCat = (ImageView) v.findViewById(R.id.ivCat);
            holder.tvCat = (TextView) v.findViewById(R.id.tvCat);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        utils = new Utilities(activity);

        holder.tvCat.setText(getItem(position).getName());

        // The image URL is Db.cat_img followed by the file name. A null name or the text "null"
        // passes a null URL to the loader for this view instead.
        if (getItem(position).getImg() != null && !getItem(position).getImg().equalsIgnoreCase("null")) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(Db.cat_img
                    + getItem(position).getImg(), holder.ivCat,
                    SFApplication.Imageoptions, null);
        } else {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(null, holder.ivCat, SFApplication.Imageoptions, null);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, Distributor.class)
                        .putExtra("id", getItem(position).getId())
                        .putExtra("name", getItem(position).getName()));
            }
        });

        return v;
    }

    static class ViewHolder {
        ImageView ivCat;
        TextView tvCat;

    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A case-insensitive substring test on the category name, so "veg" matches
            // "Vegetables" and an empty constraint keeps every category.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<F_Cat> list = alData;

            int count = list.size();
            final ArrayList<F_Cat> nlist = new ArrayList<>(count);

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
            // Runs on the UI thread; only al changes, so the next filter still searches the full
            // alData.
            al = (ArrayList<F_Cat>) results.values;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }

    }
}
