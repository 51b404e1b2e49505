/*
 * Shows the signed-in user's orders in a two-tab pager ("New" and "Completed"), loaded by one
 * asynchronous GET to Db.ip with request_for=get_order and the user_id saved in preferences. A
 * successful reply is parsed from its numbered keys into the shared bookings list, and only then
 * is the pager adapter created, so both tab fragments are built from that one list. The bottom
 * navigation bar marks Orders as the current screen and starts the other screens on top of this
 * one. On every resume the checkout footer is rebuilt from the local cart rows in utilities.con,
 * and its button opens My_Cart with the computed total.
 */
package com.renbelio.renbelio.Main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Booking;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SubMain.Frg_Order;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends AppCompatActivity {

    /**
     * Stays null until a reply has been parsed, so the pager has no pages while the request is in
     * flight or after it fails.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Filled only by getdata's success callback and cleared there first, so a repeated call
     * replaces the orders rather than appending duplicates.
     */
    ArrayList<F_Booking> bookings = new ArrayList<>();
    /**
     * Static, so it is shared by every Orders instance; manageCheckoutFooter resets it to 0 and
     * sums cart quantities into it.
     */
    public static int count = 0;
    /**
     * Created in the request's onStart and dismissed in the success callback and in both failure
     * callbacks.
     */
    Progress pd;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        utilities = new Utilities(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Highlights the Orders entry in the bottom navigation bar to mark it as the current
        // screen.
        findViewById(R.id.llOrder).setBackgroundColor(getResources().getColor(R.color.light_gray));
        ((ImageView) findViewById(R.id.ivOrder)).setImageDrawable(getResources().getDrawable(R.drawable.nav_order_green));
        ((TextView) findViewById(R.id.tvOrder)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tvOrder)).setTextSize(13f);

        // Navigation items start the target activity without finishing this one, so it stays on
        // the back stack.
        findViewById(R.id.llHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Orders.this, Home.class));
            }
        });
        findViewById(R.id.llNearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Orders.this, Nearby.class));
            }
        });
        findViewById(R.id.llAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Orders.this, Account.class));
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.container);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Each tab inflates its own copy of tab_font, because one view instance cannot serve as
        // the custom view of two tabs.
        View view = LayoutInflater.from(Orders.this).inflate(R.layout.tab_font, null);
        TextView tabTextView = view.findViewById(R.id.tab_text);
        tabTextView.setText("New");
        tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        tabLayout.getTabAt(0).setCustomView(view);

        View view1 = LayoutInflater.from(Orders.this).inflate(R.layout.tab_font, null);
        TextView tabTextView1 = view1.findViewById(R.id.tab_text);
        tabTextView1.setText("Completed");
        tabLayout.addTab(tabLayout.newTab().setCustomView(view1));
        tabLayout.getTabAt(1).setCustomView(view1);

        // Only two tabs are added above, so this test is false and the tabs are always fixed and
        // fill the width.
        if (tabLayout.getTabCount() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // The two listeners keep the pager page and the selected tab in step in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // The order list is fetched only here, not in onResume, so it is not reloaded when the
        // user returns to this screen.
        getdata();
    }

    public void getdata() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("request_for", "get_order");

        // Falls back to an empty string when no user_id has been stored.
        params.put("user_id", getpreferences("user_id"));

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog is made non-cancelable, so it blocks the screen until one of the
                // callbacks below dismisses it.
                pd = Progress.show(Orders.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setCancelable(false);
                pd.show();
                utilities.showLog("param", "" + params.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", response.toString() + "");
                pd.dismiss();
                try {
                    bookings.clear();
                    utilities.showLog("response", "" + response);

                    // The reply carries a "success" flag plus one object per order under the keys
                    // "1", "2" and so on. The loop runs i from 1 to length-1, so
                    // {"success":"1","1":{..},"2":{..}} has length 3 and reads orders 1 and 2.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        JSONObject orderObject;
                        for (int i = 1; i < response.length(); i++) {
                            // If a numbered key is missing or a listed field is absent, a
                            // JSONException jumps to the catch below and the adapter is not
                            // created.
                            orderObject = response.getJSONObject(String.valueOf(i));

                            F_Booking booking = new F_Booking();

                            booking.setId(orderObject.getString("id"));
                            booking.setOrder_id(orderObject.getString("order_id"));
                            booking.setItems(orderObject.getString("total_qty"));
                            booking.setGrnd_amt(orderObject.getString("grnd_amt"));
                            booking.setPay_type(orderObject.getString("payment_type"));
                            booking.setCancel_reason(orderObject.getString("cancel_reason"));
                            booking.setDelivery_date(orderObject.getString("delivery_date"));
                            booking.setCreated(orderObject.getString("created"));
                            booking.setStatus(orderObject.getString("status"));

                            booking.setName(orderObject.getString("name"));
                            booking.setMo_no(orderObject.getString("mo_no"));
                            booking.setAddress(orderObject.getString("address"));

                            booking.setD_name(orderObject.getString("d_name"));
                            booking.setD_mo_no(orderObject.getString("d_mo_no"));
                            booking.setD_mail(orderObject.getString("d_mail"));

                            // The server's "d_logo" field is stored as the booking's D_img.
                            booking.setD_img(orderObject.getString("d_logo"));
                            bookings.add(booking);
                        }
                    }

                    // Runs even when success is not "1", so the tabs then appear with an empty
                    // list.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                } catch (JSONException e) {
                    // On a parse error only a toast is shown; the bookings parsed before the
                    // failure stay in the list but no adapter is attached.
                    utilities.showTost("Failed!!");
                    e.printStackTrace();
                }
            }

            // Both failure overloads only dismiss the dialog and log the body; there is no retry
            // and the pager stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pd.dismiss();
                utilities.showLog("Failer", "" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                utilities.showLog("Failer", "" + responseString);
            }
        });
    }

    @Override
    protected void onResume() {
        // Recomputed on every resume so that cart changes made on other screens appear here.
        manageCheckoutFooter();
        super.onResume();
    }

    /**
     * Hides the footer, then shows it only when the cart has rows. It labels the row count and
     * totals qty × selling price: rows of 3 at "10.5" and 1 at "20" give "2 Items", an amount of
     * 51.5 and count 4. Double.parseDouble throws NumberFormatException if a stored selling price
     * is not numeric.
     */
    public void manageCheckoutFooter() {
        count = 0;
        ArrayList<F_Product> items = utilities.con.getcart_data();
        LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        TextView tvItems = (TextView) findViewById(R.id.tvItems);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);

        llCheckout.setVisibility(View.GONE);

        double totalprice = 0;
        if (items.size() > 0) {
            llCheckout.setVisibility(View.VISIBLE);
            tvItems.setText("" + items.size() + " " + "Items");

            for (int i = 0; i < items.size(); i++) {
                totalprice = totalprice + (items.get(i).getQty() * Double.parseDouble(items.get(i).getSelling_price()));
                count = count + items.get(i).getQty();
            }
            tvAmount.setText("\u20B9" + " " + totalprice);
        }
        ((TextView) findViewById(R.id.tvCheckout)).setText("Proceed");
        // Copied into a final local so the anonymous listener can capture it; the extra is sent as
        // a string, for example "51.5".
        final double finalTotalprice = totalprice;
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Orders.this, My_Cart.class).putExtra("total", finalTotalprice + ""));
            }
        });
        utilities.showLog("QTTTY", count + "*");
    }

    /**
     * Builds one Frg_Order per page. Both pages receive the same full bookings list and differ
     * only by the position passed along with it.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return Frg_Order.newInstance(position, bookings);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two tabs added in onCreate.
            return 2;
        }
    }

    /**
     * Reads from the private "pref" file; a missing key yields an empty string.
     */
    private String getpreferences(String key) {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
