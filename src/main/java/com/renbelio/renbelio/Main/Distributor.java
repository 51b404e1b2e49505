/*
 * Shows the distributors for one category, each with its distance from the device, plus a cart
 * checkout footer. onCreate reads the category name and id from the launching Intent. getdata then
 * checks location permission, asks the fused location client for the last known position and, at
 * the same time, fetches the distributor list from the server. Each response entry becomes an
 * F_Distributor whose distance getDistance computes from the lat and lng fields; the rows are
 * sorted and shown in lvDist. The footer is rebuilt from the local cart on every onResume.
 */
package com.renbelio.renbelio.Main;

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

public class Distributor extends AppCompatActivity {

    /**
     * Rows of the current list; cleared at the start of every successful response, so a reload
     * replaces rows rather than appending them.
     */
    ArrayList<F_Distributor> al = new ArrayList<>();
    ListView lvDist;
    /**
     * Loading dialog created in the request's onStart and dismissed by the success and both
     * failure callbacks.
     */
    Progress pd;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor);
        utilities = new Utilities(this);
        // Must exist before getdata runs, because getdata uses it straight away.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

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

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The caller passes the category title as extra "name" and its id as extra "id"; the id is
        // read again for the request and for the adapter.
        tvTitle.setText(getIntent().getStringExtra("name"));
        lvDist = (ListView) findViewById(R.id.lvDist);

        // Without a network only the no-internet notice is shown; nothing is fetched and no
        // location is requested.
        if (!utilities.isNetworkAvailable()) {
            utilities.noInternet(Distributor.this);
        } else {
            getdata();
        }
    }

    /**
     * Device position as strings, parsed back with Double.parseDouble for each distance;
     * "0.0","0.0" means no fix yet, so distances are then measured from latitude 0, longitude 0.
     */
    String lat = "0.0";
    String lng = "0.0";

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * The location lookup and the server request start together and are not chained, so whichever
     * finishes first decides which position the distances use.
     */
    public void getdata() {
        // Proceeds if either fine or coarse permission is held; otherwise asks for fine location
        // with request code 1 and stops, and onRequestPermissionsResult calls getdata again once
        // it is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // Asynchronous; this callback may run before or after the list response below.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // a list that came first was measured from 0,0: load it again from here
                            boolean measuredFromFallback = lvDist.getAdapter() != null && lat.equals("0.0");
                            lat = location.getLatitude() + "";
                            lng = location.getLongitude() + "";
                            utilities.showLog("********************", lng + "///" + lat);
                            // Calling getdata again issues a fresh lookup and request; the new fix
                            // is already stored in lat and lng, so the reloaded list is measured
                            // from it.
                            if (measuredFromFallback) {
                                getdata();
                            }
                        } else {
                            // No last known location, so the 0,0 fallback is kept.
                            lat = "0.0";
                            lng = "0.0";
                        }
                    }
                });

        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // Sent as a GET to Db.ip with request_for=get_distributor and cat_id taken from the Intent
        // extra "id".
        params.put("request_for", "get_distributor");
        params.put("cat_id", getIntent().getStringExtra("id"));

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                pd = Progress.show(Distributor.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Not cancelable, so the user waits until a success or failure callback dismisses
                // it.
                pd.setCancelable(false);
                pd.show();
                utilities.showLog("param", "" + params.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", "" + response.toString());
                al.clear();
                pd.dismiss();
                try {
                    // success must be "1" (any case); any other value shows the nodata view
                    // instead of rows.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                        // Distributors sit under keys "1", "2", ... beside "success", so with
                        // length() keys the loop reads "1" to length()-1. For example, success
                        // plus three entries gives length 4 and reads "1","2","3". A missing key
                        // or field throws JSONException, which shows nodata.
                        for (int i = 1; i < response.length(); i++) {
                            JSONObject jo = response.getJSONObject(String.valueOf(i));
                            F_Distributor f = new F_Distributor();
                            f.setId(jo.getString("id"));
                            f.setName(jo.getString("name"));
                            f.setEmail(jo.getString("email"));
                            f.setMo_no(jo.getString("mo_no"));
                            f.setLandmark(jo.getString("landmark"));

                            f.setLatitude(jo.getString("latitude"));
                            f.setLongitude(jo.getString("longitude"));
                            // Distance from the current lat/lng to this distributor, computed by
                            // getDistance and stored as a string.
                            f.setKm(getDistance(Double.parseDouble(lat), Double.parseDouble(lng), Double.parseDouble(jo.getString("latitude")), Double.parseDouble(jo.getString("longitude"))) + "");

                            f.setAddress(jo.getString("address"));
                            f.setImage(jo.getString("image"));
                            f.setOffer_enable(jo.getString("offer_enable"));
                            f.setCreated(jo.getString("created"));
                            al.add(f);
                        }

                        // Sorted before the adapter is built, so rows appear in comparator order.
                        Collections.sort(al, F_Distributor.kmComparator);

                        Adptr_Distributor adp = new Adptr_Distributor(Distributor.this, al, getIntent().getStringExtra("id"));

//                        Load Animation
                        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_item_anim);
                        // Each row starts its animation 0.2 of the animation's duration after the
                        // previous row.
                        LayoutAnimationController animationController = new LayoutAnimationController(animation, 0.2f);
                        lvDist.setLayoutAnimation(animationController);
                        lvDist.setAdapter(adp);
                    } else {
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures only close the dialog and log; the nodata view is left unchanged.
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

    /**
     * Haversine great-circle distance in kilometres between two points given in degrees. Example:
     * 0,0 to 1,0 gives dLat 0.017453 rad, a ≈ 0.00007615, c ≈ 0.017453 and d ≈ 6371 × 0.017453 ≈
     * 111.19 km.
     */
    public Double getDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
        int r = 6371; // average radius of the earth in km
        Double dLat = Math.toRadians(lat2 - lat1);
        Double dLng = Math.toRadians(lng2 - lng1);
        Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Multiplying by 1000 and then dividing again leaves d in kilometres.
        Double d = r * c * 1000; // convert to meters
        d = d / 1000;
        utilities.showLog("km", d + "*");
        return d;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the request code is not; if permission is denied
        // nothing is loaded and the list stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getdata();
        }
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume so the footer reflects cart changes made on other screens.
        manageCheckoutFooter();
        super.onResume();
    }

    /**
     * Total quantity across cart rows, reset and recomputed by each manageCheckoutFooter call; it
     * is static, so it holds the value from the last call by any Distributor instance.
     */
    public static int count = 0;

    public void manageCheckoutFooter() {
        count = 0;
        // This local list shadows the field al; it holds cart rows, not distributors.
        ArrayList<F_Product> al = utilities.con.getcart_data();

        final LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        TextView tvItems = (TextView) findViewById(R.id.tvItems);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        // Hidden first so an empty cart shows no footer; the slide-up animation makes it visible
        // again when the animation starts.
        llCheckout.setVisibility(View.GONE);
        if (al.size() > 0) {

            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }
            });
            llCheckout.startAnimation(animation);

            //        set values
            tvItems.setText(Html.fromHtml("<b>" + al.size() + "</b> Items"));
            double amt = 0;

            for (int i = 0; i < al.size(); i++) {
                // The amount sums qty × selling price, while the items text counts rows. For
                // example, qty 2 at "50" and qty 1 at "30" shows "2 Items", amount 130.0 and count
                // 3.
                amt = amt + (al.get(i).getQty() * Double.parseDouble(al.get(i).getSelling_price()));
                count = count + al.get(i).getQty();
            }
            // Concatenating the double prints it in Java's default form, such as 130.0, after the
            // rupee sign.
            tvAmount.setText("\u20B9 " + amt);
        }

        // The listener is attached on every call, even when the footer stays hidden.
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Distributor.this, My_Cart.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        utilities.showLog("QTTTY", count + "*");
    }
}
