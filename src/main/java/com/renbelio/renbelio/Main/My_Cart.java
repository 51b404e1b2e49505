/*
 * Shows the cart items from utils.con.getcart_data() in a ListView through Adptr_My_Cart, with a
 * staggered row animation. Each onResume calls manageCheckoutFooter, which reads the cart again,
 * totals quantity times selling price, fills the checkout footer and stores the total unit count
 * in the static count. Proceed opens Profile when no address is saved in the "pref" preferences,
 * otherwise Order_Summary with the total as a string extra.
 */
package com.renbelio.renbelio.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelio.renbelio.Adap.Adptr_My_Cart;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Utilities;

import java.util.ArrayList;

public class My_Cart extends AppCompatActivity {

    Utilities utils;
    /**
     * Loaded once in onCreate; the footer reads a fresh copy, while the no-data view is driven by
     * this list.
     */
    ArrayList<F_Product> al = new ArrayList<>();
    /**
     * Total units in the cart, reset and recomputed on each footer update; public static, so it
     * can be read without an instance.
     */
    public static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);
        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add link also just finishes, returning to the previous screen.
        findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv = (ListView) findViewById(R.id.lvCategory);
        al = utils.con.getcart_data();

        Adptr_My_Cart adapter = new Adptr_My_Cart(this, al);
        Animation lAnimation = AnimationUtils.loadAnimation(this, R.anim.grid_item_anim);
        // A delay of 0.2 starts each row's animation 20% of the animation's duration after the
        // previous row.
        LayoutAnimationController lController = new LayoutAnimationController(lAnimation, 0.2f);
        lv.setLayoutAnimation(lController);
        lv.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so the footer is filled on first display and again
        // whenever the user returns.
        manageCheckoutFooter();
        super.onResume();
    }

    public void manageCheckoutFooter() {
        count = 0;
        findViewById(R.id.nodata).setVisibility(al.size() == 0 ? View.VISIBLE : View.GONE);
        ArrayList<F_Product> items = utils.con.getcart_data();
        LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        TextView tvItems = (TextView) findViewById(R.id.tvItems);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        // The footer is hidden first and shown only for a non-empty cart, so an emptied cart hides
        // it.
        llCheckout.setVisibility(View.GONE);
        double totalprice = 0;

        if (items.size() > 0) {
            llCheckout.setVisibility(View.VISIBLE);
            tvItems.setText(items.size() + " Items");
            for (int i = 0; i < items.size(); i++) {
                double qty = items.get(i).getQty();
                // Prices are parsed from strings, and a non-numeric one throws
                // NumberFormatException; qty 2 at "149.5" plus qty 1 at "50" gives 349.0, count 3
                // and the text "₹ 349.0".
                double price = Double.parseDouble(items.get(i).getSelling_price());
                totalprice += (qty * price);
                count = count + items.get(i).getQty();
            }
            tvAmount.setText("₹ " + totalprice);
        }
        ((TextView) findViewById(R.id.tvCheckout)).setText("Proceed");
        // A final copy is captured by the click listener, which is replaced on every footer
        // update.
        final double finalTotalprice = totalprice;
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing address key reads as "" and is treated like a blank address.
                if (getpreferences("address").trim().length() == 0) {
                    utils.showToast("please add address for proceed");
                    startActivity(new Intent(My_Cart.this, Profile.class));
                } else {
                    // The total travels as a string extra, for example "349.0".
                    startActivity(new Intent(My_Cart.this, Order_Summary.class).putExtra("total", "" + finalTotalprice));
                }
            }
        });
        utils.showLog("QTTTY", count + "*");
    }

    /**
     * Reads the private "pref" file written at login, returning "" when the key is absent.
     */
    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

}
