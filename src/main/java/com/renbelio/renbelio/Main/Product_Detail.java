/*
 * Shows one product passed in the launching Intent and lets the user change its cart quantity. Add
 * and remove taps update the model's qty and total price and write it through
 * utilities.con.addRemoveData. They then read the stored item back to switch between the single
 * add button and the plus/minus counter. After each change, and on resume, manageCheckoutFooter
 * recomputes the footer from the whole cart and wires Proceed. The first add checks that every
 * cart item shares this product's dist id, and otherwise opens a dialog instead of adding.
 */
package com.renbelio.renbelio.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class Product_Detail extends AppCompatActivity {
    F_Product model;
    Utilities utilities;
    /**
     * Static, so one value is shared by all instances: the sum of qty over all cart entries, reset
     * and rebuilt on each manageCheckoutFooter call.
     */
    public static int count = 0;
    TextView tvCount;
    LinearLayout llAdd, llAddMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        utilities = new Utilities(this);

        // Every later step reads this object, so the activity depends on the "model" serializable
        // extra being present.
        model = (F_Product) getIntent().getSerializableExtra("model");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(model.getName());
        tvCount = (TextView) findViewById(R.id.tvCount);
        llAdd = (LinearLayout) findViewById(R.id.llAdd);
        llAddMore = (LinearLayout) findViewById(R.id.llAddMore);

        // The image is loaded only when the field is non-null and is not the literal text "null";
        // the path is Db.product_img followed by the image name.
        if (model.getImage() != null && !model.getImage().equalsIgnoreCase("null")) {
            // ImageLoader is initialised with default settings before displayImage is called.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            ImageLoader.getInstance().displayImage(Db.product_img + model.getImage(), (ImageView) findViewById(R.id.ivImage), SFApplication.Imageoptions, null);
        }

        ((TextView) findViewById(R.id.tvMRP)).setPaintFlags(((TextView) findViewById(R.id.tvMRP)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.tvName)).setText(model.getName());
        ((TextView) findViewById(R.id.tvMRP)).setText("₹ " + model.getMrp());
        ((TextView) findViewById(R.id.tvPrice)).setText(model.getOffer_enable().equalsIgnoreCase("1") ? "₹ " + model.getOffer_discount() : "₹ " + model.getSelling_price());
        ((TextView) findViewById(R.id.tvUnit)).setText("of " + model.getPack() + " " + model.getUnit());
        ((TextView) findViewById(R.id.tvOffer)).setText(model.getOffers() + " Offers for this product");
        ((TextView) findViewById(R.id.tvDescr)).setText(Html.fromHtml(model.getDescription()));
        ((TextView) findViewById(R.id.tvOfferDescr)).setText(Html.fromHtml(model.getOffer_desc()));
        // Offer handling follows offer_enable equal to "1", ignoring case: the offer block is
        // shown and the price line shows offer_discount instead of selling_price.
        findViewById(R.id.llOffer).setVisibility(model.getOffer_enable().equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
        tvCount.setText("" + model.getQty());
        // Exactly one of the add button and the counter is visible for qty 0 or above; a negative
        // qty would hide both.
        llAdd.setVisibility(model.getQty() == 0 ? View.VISIBLE : View.GONE);
        llAddMore.setVisibility(model.getQty() > 0 ? View.VISIBLE : View.GONE);

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<F_Product> arrayList = utilities.con.getcart_data();
                // Stays "" for an empty cart, which falls to the add branch; a single mismatching
                // dist id sets "0" and stops the scan. Example: cart ids A, A, B with this
                // product's A gives "1", "1", then "0" and the dialog.
                String distributor_id_available = "";
                for (int i = 0; i < arrayList.size(); i++) {

                    String distributor_id_from_cart= arrayList.get(i).getDist_id();
                    utilities.showLog("IDDDDDDDDDD",distributor_id_from_cart+"||"+model.getDist_id());
                    if(distributor_id_from_cart.equalsIgnoreCase(model.getDist_id())){
                        distributor_id_available="1";
                    }else{
                        distributor_id_available="0";
                        break;
                    }
                }
                if(distributor_id_available.equalsIgnoreCase("0")){
                    final Dialog d = utilities.showdialog(R.layout.popup_product_change);
                    d.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing calls placeOrder on the store and relaunches this activity
                            // with its own Intent, so the page is rebuilt from the original extra.
                            utilities.con.placeOrder();
                            Intent i=getIntent();
                            finish();
                            startActivity(i);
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
                }else{
                    utilities.showLog("QTY", model.getQty() + "");
                    // Total is selling price times the new qty, not the offer price: "40.5" with
                    // qty 2 gives 81.0, stored as "81.0".
                    int qty = model.getQty() + 1;
                    model.setQty(qty);
                    Double price = Double.parseDouble(model.getSelling_price());
                    Double total = price * model.getQty();
                    model.setTotal_price(total + "");
                    utilities.con.addRemoveData(model);
                    // The buttons and count are refreshed from the stored copy read back by id,
                    // not from the in-memory model.
                    F_Product checkedItem = utilities.con.getCheckedItem(model.getId());
                    llAdd.setVisibility(checkedItem.getQty() == 0 ? View.VISIBLE : View.GONE);
                    llAddMore.setVisibility(checkedItem.getQty() > 0 ? View.VISIBLE : View.GONE);
                    tvCount.setText("" + checkedItem.getQty());
                    manageCheckoutFooter();

                }
            }
        });

        // The plus button repeats the add path without the dist id check, because it is only
        // visible once the item already has a quantity.
        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int qty = model.getQty() + 1;
                model.setQty(qty);
                Double price = Double.parseDouble(model.getSelling_price());
                Double total = price * model.getQty();
                model.setTotal_price(total + "");
                utilities.con.addRemoveData(model);
                F_Product checkedItem = utilities.con.getCheckedItem(model.getId());
                llAdd.setVisibility(checkedItem.getQty() == 0 ? View.VISIBLE : View.GONE);
                llAddMore.setVisibility(checkedItem.getQty() > 0 ? View.VISIBLE : View.GONE);
                tvCount.setText("" + checkedItem.getQty());
                manageCheckoutFooter();

            }
        });
        findViewById(R.id.ivRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From qty 1 this decrements to 0 and stores the zero row, then the next check
                // unchecks it. From qty 0 nothing is stored, but uncheckItem still runs.
                int qty = model.getQty();
                if (qty >= 1) {
                    qty = qty - 1;
                    model.setQty(qty);
                    Double price = Double.parseDouble(model.getSelling_price());
                    Double total = price * model.getQty();
                    model.setTotal_price(total + "");
                    utilities.con.addRemoveData(model);
                }
                if (qty == 0) {
                    model.setQty(qty);
                    utilities.con.uncheckItem(model.getId());
                }
                F_Product checkedItem = utilities.con.getCheckedItem(model.getId());
                llAdd.setVisibility(checkedItem.getQty() == 0 ? View.VISIBLE : View.GONE);
                llAddMore.setVisibility(checkedItem.getQty() > 0 ? View.VISIBLE : View.GONE);
                tvCount.setText("" + checkedItem.getQty());
                manageCheckoutFooter();

            }
        });

    }

    @Override
    protected void onResume() {
        // Recomputes the footer when returning to this screen, since the cart may have changed
        // elsewhere.
        manageCheckoutFooter();
        super.onResume();
    }

    public void manageCheckoutFooter() {
        count = 0;
        ArrayList<F_Product> arrayList = utilities.con.getcart_data();
        LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        TextView tvItems = (TextView) findViewById(R.id.tvItems);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        // Hidden first so that an empty cart leaves the footer hidden and the old amount
        // unchanged.
        llCheckout.setVisibility(View.GONE);

        Double finalTotalprice = 0.0;
        if (arrayList.size() > 0) {
            llCheckout.setVisibility(View.VISIBLE);
            // The label counts cart entries, while count sums quantities: two products with qty 3
            // and 1 show "2 Items" and count 4.
            tvItems.setText(arrayList.size() + " Items");
            for (int i = 0; i < arrayList.size(); i++) {
                Double price = Double.parseDouble(arrayList.get(i).getSelling_price());
                Double qty = Double.valueOf(arrayList.get(i).getQty());
                // Uses selling_price times qty for each entry: 40 × 3 + 25 × 1 gives 145.0, shown
                // as "₹ 145.0".
                finalTotalprice = finalTotalprice + (price * qty);
                count = count+arrayList.get(i).getQty();
            }
            tvAmount.setText("₹ " + finalTotalprice);
        }
        ((TextView) findViewById(R.id.tvCheckout)).setText("Proceed");
        // A final copy is needed for capture by the listener; the listener is replaced on every
        // call, so it always holds the latest total.
        final Double finalTotalprice1 = finalTotalprice;
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing or blank saved address sends the user to Profile instead of the
                // summary.
                if (getpreferences("address").trim().length() == 0) {
                    utilities.showToast("please add address for proceed");
                    startActivity(new Intent(Product_Detail.this,Profile.class));

                } else {
                    // The total travels to Order_Summary as a string extra named "total".
                    startActivity(new Intent(Product_Detail.this, Order_Summary.class).putExtra("total", finalTotalprice1 + ""));
                }

            }
        });
        utilities.showLog("QTTTY", count+ "*");

    }

    /**
     * Reads the private "pref" file and returns "" for an absent key, so the address check sees an
     * empty string rather than null.
     */
    private String getpreferences(String key) {
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
