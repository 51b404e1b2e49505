/*
 * Shows distributors within 10 km of the device, sorted with F_Distributor.kmComparator, along
 * with a checkout footer that summarises the cart. onCreate wires the bottom navigation and back
 * buttons, then calls getdata when the network is up. Once location permission is granted, getdata
 * starts a last-location lookup and the distributor request side by side. The response handler
 * measures each distributor from whatever lat and lng hold when the reply arrives, using
 * getDistance. onResume rebuilds the footer and the static count from the cart each time the
 * screen is shown.
 */
package com.renbelio.renbelio.Main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Adap.Adptr_Distributor;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Distributor;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Nearby extends AppCompatActivity {
    /**
     * Rebuilt on each successful response and handed to the adapter; it holds only entries within
     * 10 km, in kmComparator order.
     */
    ArrayList<F_Distributor> distributors = new ArrayList<>();
    ListView lvDist;
    Progress pd;
    /**
     * Starts at "0.0" so parsing works before a fix arrives; the location callback overwrites
     * both, and the "0.0" value is how it tells that a list was drawn from the fallback.
     */
    String lat = "0.0";
    String lng = "0.0";
    Utilities utilities;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Total units across all cart lines, recomputed from zero by manageCheckoutFooter; it is
     * static, so every instance and any other class reads the same value.
     */
    public static int count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        utilities = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Highlights the Nearby tab in the bottom bar; the other tabs only start their activities.
        findViewById(R.id.llNearby).setBackgroundColor(getResources().getColor(R.color.light_gray));
        ((ImageView) findViewById(R.id.ivNearby)).setImageDrawable(getResources().getDrawable(R.drawable.nav_nearby_green));
        ((TextView) findViewById(R.id.tvNearby)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tvNearby)).setTextSize(13);

        findViewById(R.id.llHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Nearby.this, Home.class));
            }
        });
        findViewById(R.id.llOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Nearby.this, Orders.class));
            }
        });

        findViewById(R.id.llAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Nearby.this, Account.class));
            }
        });

        mFusedLocationClient= LocationServices.getFusedLocationProviderClient(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvDist=(ListView)findViewById(R.id.lvDist);
        // Without network, neither the location lookup nor the distributor request is started; the
        // user only gets the no-internet prompt.
        if (!utilities.isNetworkAvailable()){
            utilities.noInternet(this);
        }else {
            getdata();
        }
    }
    public void getdata() {
        // Proceeds if either fine or coarse location is granted; otherwise it asks for fine
        // location with request code 1 and returns, and onRequestPermissionsResult calls getdata
        // again on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // The lookup is asynchronous and the HTTP request below is sent without waiting for it, so
        // the response may be parsed while lat and lng are still "0.0".
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // a list that came first was measured from 0,0: load it again from here
                            boolean measuredFromFallback = lvDist.getAdapter() != null && lat.equals("0.0");
                            // Kept as strings because the response handler parses them back with
                            // Double.parseDouble.
                            lat = location.getLatitude()+"";
                            lng = location.getLongitude()+"";
                            utilities.showLog("********************",lng+"///"+lat);
                            if (measuredFromFallback) {
                                getdata();
                            }
                        }else {
                            // A null last location leaves the coordinates at zero, so distances
                            // are measured from latitude 0, longitude 0.
                            lat = "0";
                            lng = "0";
                        }
                    }
                });

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "get_all_distributor");
        client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is made non-cancelable right after it is shown, so it stays up until
                // a success or failure callback dismisses it.
                pd = Progress.show(Nearby.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setCancelable(false);
                utilities.showLog("param", requestParams.toString() + "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", response.toString() + "");
                // Cleared first so that a repeated getdata, such as one from the location or
                // permission callback, replaces the list instead of appending to it.
                distributors.clear();
                pd.dismiss();
                JSONObject c;
                try {
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                        // Distributors are keyed "1".."n" next to the "success" entry
                        for (int i = 1; i < response.length(); i++) {
                            // For a response holding success plus three distributors, length() is
                            // 4 and i runs 1, 2, 3; any other top-level key would change this
                            // count.
                            c = response.getJSONObject(String.valueOf(i));
                            F_Distributor data = new F_Distributor();
                            data.setId(c.getString("id") + "");
                            data.setName(c.getString("name") + "");
                            data.setEmail(c.getString("email") + "");
                            data.setMo_no(c.getString("mo_no") + "");
                            data.setLandmark(c.getString("landmark") + "");
                            data.setLatitude(c.getString("latitude") + "");
                            data.setLongitude(c.getString("longitude") + "");
                            // km is the Haversine distance from the stored device position, kept
                            // as a string; both coordinates must parse as doubles.
                            data.setKm(getDistance(Double.parseDouble(lat),
                                    Double.parseDouble(lng),
                                    Double.parseDouble(c.getString("latitude")),
                                    Double.parseDouble(c.getString("longitude")))+"");
                            data.setAddress(c.getString("address") + "");
                            data.setImage(c.getString("image") + "");
                            data.setCreated(c.getString("created") + "");
                            // offer_enable is optional and defaults to "0"; every other field is
                            // read with getString, so a missing one throws JSONException and the
                            // no-data view is shown.
                            data.setOffer_enable(c.has("offer_enable") ? c.getString("offer_enable") : "0");
                            // Only distributors at 10 km or less are kept; for example, 9.7 is
                            // listed and 10.2 is dropped.
                            if (Double.parseDouble(data.getKm())<=10) {
                                distributors.add(data);
                            }
                        }
                        Collections.sort(distributors, F_Distributor.kmComparator);
                        // The adapter also receives this activity's "id" extra, which is null when
                        // the screen was opened without it.
                        Adptr_Distributor adapter = new Adptr_Distributor(Nearby.this, distributors, getIntent().getStringExtra("id"));
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.grid_item_anim);
                        // Each row starts its animation 0.2 of the animation's duration after the
                        // previous row.
                        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
                        lvDist.setLayoutAnimation(controller);
                        lvDist.setAdapter(adapter);
                    } else {
                        // Any success value other than "1" shows the no-data view.
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure variants only dismiss the dialog and log; the list and the no-data
                // view are left as they were.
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
    // Haversine distance between two coordinates, in kilometres
    public Double getDistance(Double lat1,Double lon1,Double lat2,Double lon2) {
        double dlat = Math.toRadians(lat2 - lat1);
        double sinlat = Math.sin(dlat / 2.0d);
        double sinlong = Math.sin(Math.toRadians(lon2 - lon1) / 2.0d);
        double a = (sinlat * sinlat) + (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))) * sinlong * sinlong;
        // Earth's radius of 6,371,000 m divided by 1000 gives km; for two points one degree of
        // latitude apart on the same meridian, a is about 0.0000762, the central angle about
        // 0.017453 rad, and the result about 111.19 km.
        Double result = ((Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a)) * 2.0d) * 6371000.0)/1000;
        utilities.showLog("km",result+"*");
        return result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, matching the single permission getdata asks for; a
        // denial leaves the screen without any request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getdata();
        }
    }
    @Override
    protected void onResume() {
        // Runs on every return to the screen, so cart changes made elsewhere show up in the
        // footer.
        manageCheckoutFooter();
        super.onResume();
    }
    public void manageCheckoutFooter() {

        // Reset so the loop below counts from scratch; with an empty cart it stays 0.
        count=0;
        ArrayList<F_Product> product =utilities.con.getcart_data();
        LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        final TextView tvItems = (TextView) findViewById(R.id.tvItems);
        final TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        // Hidden first and made visible again only through the slide-up listener, so an empty cart
        // leaves the footer hidden.
        llCheckout.setVisibility(View.GONE);
        if (product.size() > 0) {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }
            });
            llCheckout.startAnimation(slideUp);
            tvItems.setText(Html.fromHtml("<b>"+product.size()+"</b>"+" Items"));
            double amount = 0.0;
            // Sums quantity times parsed selling price: lines of 2 at "50" and 1 at "30" give
            // 130.0 with count 3, while the text reads "2 Items" because it counts lines, not
            // units.
            for (int i = 0; i <product.size();i++) {
                amount += (product.get(i).getQty() *Double.parseDouble(product.get(i).getSelling_price()));
                count=count+product.get(i).getQty();
            }
            tvAmount.setText("₹ "+amount);
        }
        // The checkout listener is attached even when the footer is hidden.
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Nearby.this, My_Cart.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        utilities.showLog("QTTTY",count+"*");
    }
}
