/*
 * Binds the user's cart to rows, one per product, showing name, unit, selling price, quantity and
 * image. Each row has three buttons. Plus and minus change the product's quantity and recompute
 * its total from the selling price. Delete asks for confirmation, then drops the product. Every
 * change is written back through utils.con and followed by notifyDataSetChanged(). When the host
 * activity is My_Cart, its manageCheckoutFooter() is called so the checkout footer reflects the
 * new cart.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.Main.My_Cart;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class Adptr_My_Cart extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater = null;
    Utilities utils;
    Double rate = 0.0;
    /**
     * Holds the very list object passed to the constructor, so a delete here also removes the
     * product from the caller's list.
     */
    ArrayList<F_Product> al = new ArrayList<>();

    public Adptr_My_Cart(Activity act, ArrayList<F_Product> list) {
        activity = act;
        al = list;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty cart rather than failing.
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
        // Row views are looked up once when a row is inflated and kept in the tag. Recycled rows
        // reuse them, but every value and listener is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_cart, null);
            holder = new ViewHolder();

            holder.ivCat = (ImageView) convertView.findViewById(R.id.ivCat);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
            holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
            holder.tvCat = (TextView) convertView.findViewById(R.id.tvCat);
            holder.tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.card_view = (CardView) convertView.findViewById(R.id.card_view);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // The click listeners below reach the cart store through this utils.con.
        utils = new Utilities(activity);

        holder.tvCat.setText(getItem(position).getName() + " - ");
        holder.tvUnit.setText("per " + getItem(position).getUnit());
        holder.tvPrice.setText("₹ " + getItem(position).getSelling_price());
        holder.tvNumber.setText(getItem(position).getQty() + "");

        // A missing image, or the literal text "null" in any letter case, leads to a null URI.
        // What then appears in the image view depends on SFApplication.Imageoptions.
        if (getItem(position).getImage() != null && !getItem(position).getImage().equalsIgnoreCase("null")) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            // The image URL is Db.product_img followed by the product's image name.
            ImageLoader.getInstance().displayImage(Db.product_img + getItem(position).getImage(), holder.ivCat, SFApplication.Imageoptions, null);
        } else {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(null, holder.ivCat, SFApplication.Imageoptions, null);
        }

        rate = 0.0;

        // Increments the quantity and stores price times quantity as text. For example, selling
        // price "50" going from 2 to 3 units stores "150.0", because the Double is concatenated to
        // a string. The changed product is then saved with addRemoveData and the list redrawn.
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.showLog("QTY", getItem(position).getQty() + "");
                int qty = getItem(position).getQty() + 1;
                getItem(position).setQty(qty);
                double price = Double.parseDouble(getItem(position).getSelling_price()), count = getItem(position).getQty();

                Double TotalPrice = price * count;
                getItem(position).setTotal_price(TotalPrice + "");
                utils.con.addRemoveData(getItem(position));
                notifyDataSetChanged();

                if (activity instanceof My_Cart)
                    ((My_Cart) activity).manageCheckoutFooter();
            }
        });

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty = getItem(position).getQty();

                // Decrements only while the quantity is above 1, so it never falls below 1 here;
                // removing a product is left to the delete button. The redraw and footer refresh
                // still run when nothing changed.
                if (qty > 1) {
                    qty = getItem(position).getQty() - 1;
                    getItem(position).setQty(qty);
                    double price = Double.parseDouble(getItem(position).getSelling_price()), count = getItem(position).getQty();
                    Double TotalPrice = price * count;
                    getItem(position).setTotal_price(TotalPrice + "");
                    utils.con.addRemoveData(getItem(position));
                }
                notifyDataSetChanged();
                if (activity instanceof My_Cart)
                    ((My_Cart) activity).manageCheckoutFooter();
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage("Do you really want to Remove?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The store is updated by the product's id before the list
                                // removal, because getItem(position) would point at a different
                                // product afterwards.
                                utils.con.uncheckItem(getItem(position).getId());
                                al.remove(position);
                                // Removal shifts later products up one place. Redrawing rebinds
                                // those rows so their listeners capture the new positions.
                                notifyDataSetChanged();
                                if (activity instanceof My_Cart)
                                    ((My_Cart) activity).manageCheckoutFooter();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvPrice, tvNumber, tvCat, tvUnit;
        ImageView ivCat, ivRemove, ivAdd, ivDelete;
        CardView card_view;
    }
}
