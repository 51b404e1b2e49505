/*
 * Drives the product catalogue list with a live name search and in-row cart controls. Each row
 * shows MRP struck through, the effective price, pack size, an offer link and the product image.
 * It also offers either an add button or a quantity stepper. Adding checks that the cart holds
 * only products of the same distributor, using dist_id. If it finds a mismatch it offers, through
 * a popup, to call utils.con.placeOrder(). Otherwise it raises the quantity, recomputes the total
 * and saves via utils.con.addRemoveData. After each change a Product host activity refreshes its
 * checkout footer. ItemFilter swaps the displayed list for matching products.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.Main.Product;
import com.renbelio.renbelio.Main.Product_Detail;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class Adptr_Product extends BaseAdapter implements Filterable {
    Activity activity;
    LayoutInflater inflater = null;
    Utilities utils;

    /**
     * The list rows are drawn from; publishResults replaces it with each filter result.
     */
    ArrayList<F_Product> al;

    /**
     * The unfiltered list. Filtering always searches this one, so widening a query after narrowing
     * it brings products back.
     */
    ArrayList<F_Product> alData = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();

    public Adptr_Product(Activity act, ArrayList<F_Product> list) {
        activity = act;
        al = list;
        // At first both fields refer to the same list object.
        alData = al;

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
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product, null);
            holder = new ViewHolder();

            holder.ivCat = (ImageView) convertView.findViewById(R.id.ivCat);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
            holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvMRP = (TextView) convertView.findViewById(R.id.tvMRP);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.llAdd = (LinearLayout) convertView.findViewById(R.id.llAdd);
            holder.llAddMore = (LinearLayout) convertView.findViewById(R.id.llAddMore);
            holder.tvViewOffer = (TextView) convertView.findViewById(R.id.tvViewOffer);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        utils = new Utilities(activity);

        holder.tvName.setText(getItem(position).getName());
        holder.tvMRP.setText("₹ " + getItem(position).getMrp());
        // The price shown is offer_discount when offer_enable is "1", and selling_price otherwise.
        // The totals computed below always use selling_price.
        holder.tvPrice.setText("₹ " + (getItem(position).getOffer_enable().equalsIgnoreCase("1") ? getItem(position).getOffer_discount() : getItem(position).getSelling_price()));
        holder.tvUnit.setText("of " + getItem(position).getPack() + " " + getItem(position).getUnit());
        holder.tvCount.setText("" + getItem(position).getQty());
        holder.tvViewOffer.setText(Html.fromHtml("<u>view offer(s)</u>"));

        // INVISIBLE rather than GONE keeps the link's space, so rows with and without offers share
        // one layout.
        holder.tvViewOffer.setVisibility(getItem(position).getOffer_enable().equalsIgnoreCase("1") ? View.VISIBLE : View.INVISIBLE);

        holder.tvViewOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A popup shows the product's offer description; its close icon only dismisses it.
                final Dialog d = utils.showdialog(R.layout.popup_detail);

                d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });
                ((TextView) d.findViewById(R.id.tvDesc)).setText(getItem(position).getOffer_desc());
                d.show();
            }
        });

        // A quantity of 0 shows only the add button, and a positive quantity shows only the
        // stepper.
        holder.llAdd.setVisibility(getItem(position).getQty() == 0 ? View.VISIBLE : View.GONE);
        holder.llAddMore.setVisibility(getItem(position).getQty() > 0 ? View.VISIBLE : View.GONE);

        // OR-ing the strike-through flag sets it without disturbing other flags, and repeating it
        // on recycled rows changes nothing.
        holder.tvMRP.setPaintFlags(holder.tvMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (getItem(position).getImage() != null && !getItem(position).getImage().equalsIgnoreCase("null")) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(Db.product_img + getItem(position).getImage(), holder.ivCat, SFApplication.Imageoptions, null);
        } else {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(null, holder.ivCat, SFApplication.Imageoptions, null);
        }

        // Tapping the row opens Product_Detail with this product passed under the "model" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, Product_Detail.class).putExtra("model", getItem(position)));
            }
        });

        // Before adding, the cart is read to compare distributor ids with this product's dist_id.
        holder.llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<F_Product> CartData = utils.con.getcart_data();
                // "0" when the cart already holds an item of another distributor
                String con = "";
                // con becomes "1" for each matching item and "0" at the first mismatch. For
                // example, cart dist ids [7, 7] against product 7 gives "1", while [7, 9] gives
                // "0" at the second item. An empty cart leaves con as "", which takes the add
                // path.
                for (int j = 0; j < CartData.size(); j++) {
                    String cart_dist_id = CartData.get(j).getDist_id();

                    utils.showLog("IDDDDDDDDDD", cart_dist_id + "||" + getItem(position).getDist_id());

                    if (cart_dist_id.equalsIgnoreCase(getItem(position).getDist_id())) {
                        con = "1";
                    } else {
                        con = "0";
                        break;
                    }
                }

                // When there is a mismatch, the popup's clear action calls placeOrder. It then
                // redraws the list and, on a Product host, refreshes the footer and calls
                // getdata(). The close icon leaves the cart untouched.
                if (con.equalsIgnoreCase("0")) {
                    final Dialog d = utils.showdialog(R.layout.popup_product_change);

                    d.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            utils.con.placeOrder();
                            notifyDataSetChanged();
                            notifyDataSetInvalidated();

                            if (activity instanceof Product) {
                                ((Product) activity).manageCheckoutFooter();
                                ((Product) activity).getdata();
                            }
                            d.dismiss();
                        }
                    });

                    d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });
                    d.show();
                } else {
                    // Quantity goes up by one and the total becomes selling price times quantity.
                    // For example, "20" at 4 units stores "80.0". The product is saved and the row
                    // redrawn.
                    utils.showLog("QTY", getItem(position).getQty() + "");
                    int qty = getItem(position).getQty() + 1;
                    getItem(position).setQty(qty);
                    double price = Double.parseDouble(getItem(position).getSelling_price()), count = getItem(position).getQty();

                    Double TotalPrice = price * count;
                    getItem(position).setTotal_price(TotalPrice + "");
                    utils.con.addRemoveData(getItem(position));
                    notifyDataSetChanged();

                    if (activity instanceof Product)
                        ((Product) activity).manageCheckoutFooter();
                }
            }
        });

        // Same distributor check and add path as llAdd above, used by the stepper's plus button; a
        // change to one should be made to both.
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<F_Product> CartData = utils.con.getcart_data();

                String con = "";
                for (int j = 0; j < CartData.size(); j++) {
                    String cart_dist_id = CartData.get(j).getDist_id();

                    utils.showLog("IDDDDDDDDDD", cart_dist_id + "||" + getItem(position).getDist_id());
                    if (cart_dist_id.equalsIgnoreCase(getItem(position).getDist_id())) {
                        con = "1";
                    } else {

                        con = "0";
                        break;
                    }
                }

                if (con.equalsIgnoreCase("0")) {
                    final Dialog d = utils.showdialog(R.layout.popup_product_change);

                    d.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            utils.con.placeOrder();
                            notifyDataSetChanged();
                            notifyDataSetInvalidated();

                            if (activity instanceof Product) {
                                ((Product) activity).manageCheckoutFooter();
                                ((Product) activity).getdata();
                            }
                            d.dismiss();
                        }
                    });

                    d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });
                    d.show();
                } else {

                    utils.showLog("QTY", getItem(position).getQty() + "");
                    int qty = getItem(position).getQty() + 1;
                    getItem(position).setQty(qty);
                    double price = Double.parseDouble(getItem(position).getSelling_price()), count = getItem(position).getQty();

                    Double TotalPrice = price * count;
                    getItem(position).setTotal_price(TotalPrice + "");
                    utils.con.addRemoveData(getItem(position));
                    notifyDataSetChanged();

                    if (activity instanceof Product)
                        ((Product) activity).manageCheckoutFooter();
                }
            }
        });

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty = getItem(position).getQty();

                // From 1 or more, the quantity drops by one and the product is saved with the
                // recomputed total. For example, price "20" going from 1 to 0 units saves total
                // "0.0".
                if (qty >= 1) {
                    qty = getItem(position).getQty() - 1;
                    getItem(position).setQty(qty);
                    double price = Double.parseDouble(getItem(position).getSelling_price()), count = getItem(position).getQty();
                    Double TotalPrice = price * count;
                    getItem(position).setTotal_price(TotalPrice + "");
                    utils.con.addRemoveData(getItem(position));

                }
                // Reaching 0, the product is also removed from the cart by id after the save. A
                // quantity already at 0 skips the decrement but still reaches this call.
                if (qty == 0) {
                    getItem(position).setQty(qty);
                    utils.con.uncheckItem(getItem(position).getId());
                }
                notifyDataSetChanged();
                if (activity instanceof Product)
                    ((Product) activity).manageCheckoutFooter();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvName, tvPrice, tvUnit, tvCount, tvMRP, tvViewOffer;
        ImageView ivCat, ivRemove, ivAdd;
        LinearLayout llAdd, llAddMore;
    }

    /**
     * Per the Android Filter contract, performFiltering runs on a worker thread and publishResults
     * on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each name are lower-cased, so matching is a case-insensitive
            // substring test. An empty query matches every product.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<F_Product> list = alData;

            int count = list.size();
            // Sized to the full list, the most the result can hold.
            final ArrayList<F_Product> nlist = new ArrayList<F_Product>(count);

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

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced; alData keeps every product, and getCount and
            // getItem now follow the filtered list.
            al = (ArrayList<F_Product>) results.values;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }
}
