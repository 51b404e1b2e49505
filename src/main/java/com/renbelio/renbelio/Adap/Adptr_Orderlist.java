/*
 * Read-only list adapter for the products of an order, one row each. A row shows the name, the
 * unit selling price, a bold "X" followed by the quantity, and the line total. The stored strings
 * are displayed as they are; nothing is recomputed and no listeners are attached.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class Adptr_Orderlist extends BaseAdapter {
    Activity activity;

    LayoutInflater inflater = null;

    Utilities utils;

    Double rate = 0.0;

    ArrayList<F_Product> al = new ArrayList<>();

    public Adptr_Orderlist(Activity act, ArrayList<F_Product> list) {
        activity = act;
        al = list;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return al == null ? 0 : al.size();
    }

    @Override
    public F_Product getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its text views are cached
        // in a ViewHolder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_orderlist, null);
            holder = new ViewHolder();

            holder.tvCat = (TextView) convertView.findViewById(R.id.tvCat);
            holder.tvPricePer = (TextView) convertView.findViewById(R.id.tvPricePer);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);


            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        utils = new Utilities(activity);

        holder.tvCat.setText(getItem(position).getName());

        holder.tvPricePer.setText("₹ " + getItem(position).getSelling_price() + " ");
        // TextUtils.concat keeps the bold span produced by Html.fromHtml; plain string
        // concatenation would turn it into unstyled text.
        holder.tvNumber.setText(TextUtils.concat(Html.fromHtml("<b> X </b>"), "  " + getItem(position).getQty()));
        // The line total is the stored total_price string, not a product of price and quantity
        // computed here.
        holder.tvPrice.setText("₹ " + getItem(position).getTotal_price());

        return convertView;
    }

    static class ViewHolder {
        TextView tvPricePer, tvPrice, tvNumber, tvCat;
    }
}
