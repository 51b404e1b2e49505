/*
 * Shows one past order passed in as a serialized F_Booking under the "model" extra. It fills the
 * order, distributor and customer fields from that booking, then fetches the order's line items
 * from the server with request_for=get_order_item. It lists those items in the grid and totals
 * their quantities. The tracking link opens Track_Order with the booking's id, dates, cancel
 * reason and status. The call link dials the distributor's number, asking for CALL_PHONE first on
 * Android 6.0 and later.
 */
package com.renbelio.renbelio.Main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Adap.Adptr_Orderlist;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Booking;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.ExpandableHeightGridView;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_Detail extends AppCompatActivity {

    ExpandableHeightGridView lvCategory;
    /**
     * Progress dialog created in getItems' onStart and dismissed by the success handler and by
     * both failure handlers.
     */
    Progress pd;
    /**
     * Order being shown; the displayed fields and the order_id sent by getItems all come from it,
     * so the "model" extra must be present or onCreate throws a NullPointerException.
     */
    F_Booking booking;
    /**
     * Items of the order; cleared and refilled on every successful fetch and handed to the grid's
     * adapter.
     */
    ArrayList<F_Product> alitem = new ArrayList<>();
    Utilities utils;
    /**
     * Request code passed with the CALL_PHONE permission request.
     */
    int PERMISSION_ACCESS_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        booking = (F_Booking) getIntent().getSerializableExtra("model");
        // getItems runs before lvCategory is assigned on the next line, but its callbacks are
        // delivered later on the main thread, after onCreate has returned, so the grid is already
        // set when onSuccess uses it.
        getItems();
        lvCategory = (ExpandableHeightGridView) findViewById(R.id.lvCategory);
        lvCategory.setExpanded(true);

        ((TextView)findViewById(R.id.tvBookId)).setText("Order ID : "+booking.getOrder_id());

        ((TextView)findViewById(R.id.tvTrack)).setPaintFlags(((TextView) findViewById(R.id.tvTrack)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.tvTrack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Order_Detail.this,Track_Order.class).
                        putExtra("o_id",booking.getOrder_id()).
                        putExtra("o_date",booking.getCreated()).
                        putExtra("d_date",booking.getDelivery_date()).
                        putExtra("can_reason",booking.getCancel_reason()).
                        putExtra("status",booking.getStatus()));
            }
        });

        ((TextView)findViewById(R.id.tvDName)).setText(booking.getD_name());
        ((TextView)findViewById(R.id.tvDMobile)).setText(booking.getD_mo_no());
        ((TextView)findViewById(R.id.tvDMail)).setText(booking.getD_mail());
        ImageView ivWImg = (ImageView)findViewById(R.id.ivWImg);
        // The loader is initialised with a default configuration before use; the image URL is the
        // Db.distributor_img prefix followed by the booking's image name.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(Db.distributor_img + booking.getD_img(), ivWImg,SFApplication.Imageoptions, null);

        TextView tvDCall = (TextView)findViewById(R.id.tvDCall);
        tvDCall.setPaintFlags(tvDCall.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG );
        tvDCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever the distributor mobile field shows, which was set from
                // booking.getD_mo_no() above.
                call(((TextView)findViewById(R.id.tvDMobile)).getText().toString());
            }
        });

        ((TextView)findViewById(R.id.tvName)).setText(booking.getName());
        ((TextView)findViewById(R.id.tvMobile)).setText(booking.getMo_no());
        ((TextView)findViewById(R.id.tvAddress)).setText(booking.getAddress());
        ((TextView)findViewById(R.id.tvPayType)).setText(booking.getPay_type());
        ((TextView)findViewById(R.id.tvAmount)).setText("₹ "+booking.getGrnd_amt());
        ((TextView)findViewById(R.id.tvGrndAmt)).setText("₹ "+booking.getGrnd_amt());

    }

    /**
     * Gets the call going in one of two ways: on API 23+ without CALL_PHONE granted it only
     * requests the permission and returns, so the user must tap again once it is granted;
     * otherwise it starts ACTION_CALL with a "tel:" URI. It returns true on every path, and the
     * caller ignores the result.
     */
    private boolean call(String mobile){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSION_ACCESS_CALL_PHONE);
                utils.showLog(" Not Grant", "3513535");
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
                return true;
            }
        } else {
            // Below API 23 the permission is granted at install time, so the call is started
            // without a runtime check.
            utils.showLog(" Not Grant", "35");
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + mobile));
            startActivity(intent);
            return true;
        }
    }

    /**
     * Sends a GET to Db.ip asking for the items of booking's order_id; the response is parsed into
     * alitem and shown in the grid.
     */
    public void getItems() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "get_order_item");
        requestParams.put("order_id", booking.getOrder_id());

        client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pd = Progress.show(Order_Detail.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // Made non-cancelable so the dialog stays up until a success or failure handler
                // dismisses it.
                pd.setCancelable(false);
                pd.show();
                utils.showLog("param", "" + requestParams.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());
                pd.dismiss();
                try {
                    alitem.clear();
                    utils.showLog("response", "" + response);
                    // The response holds a "success" key plus one item object per key "1".."n", so
                    // the loop runs from 1 to length()-1; for example "success" plus three items
                    // gives length 4 and reads keys "1", "2" and "3". Any extra top-level key
                    // would make it look up a missing number and throw JSONException.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        for (int i = 1; i < response.length(); i++) {
                            JSONObject objj = response.getJSONObject(String.valueOf(i));
                            F_Product model = new F_Product();
                            model.setId(objj.getString("prod_id"));
                            model.setCat_id(objj.getString("cat_id"));
                            model.setDist_id(objj.getString("dist_id"));
                            model.setName(objj.getString("prod_name"));
                            model.setSelling_price(objj.getString("prod_perPrice"));
                            // prod_qty arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the JSONException catch below does not
                            // handle.
                            model.setQty(Integer.parseInt(objj.getString("prod_qty")));
                            model.setTotal_price(objj.getString("prod_totalPrice"));
                            model.setUnit(objj.getString("prod_unit"));
                            alitem.add(model);
                        }
                    }
                    // The adapter is set even when success is not "1", so the grid then shows an
                    // empty list and the total reads "Qty (0)".
                    Adptr_Orderlist adptr_orderlist = new Adptr_Orderlist(Order_Detail.this,alitem);
                    lvCategory.setAdapter(adptr_orderlist);
                    // Sums every item's quantity; for example items with quantities 2 and 3 give
                    // "Qty (5)".
                    int i = 0;
                    for(int a=0;a<alitem.size();a++){
                        i = i + alitem.get(a).getQty();
                    }
                    ((TextView)findViewById(R.id.tvTotalQty)).setText("Qty ("+i+")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                // The two onFailure overloads cover a JSON error body and a plain-text one; both
                // only dismiss the dialog and log.
                pd.dismiss();
                utils.showLog("Failer", "" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                utils.showLog("Failer", "" + responseString);
            }
        });
    }

}
