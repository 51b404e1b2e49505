/*
 * Lists a user's bookings and lets a pending one be cancelled through a server call. getView fills
 * each row from an F_Booking, mapping its status code to a label, a colour and whether the cancel
 * link is shown. Tapping cancel opens a reason dialog; on confirm, a GET request goes to Db.ip
 * with the user id read from the "pref" shared preferences. A success reply closes the dialog and,
 * when the host activity is Orders, calls its getdata. Tapping detail opens Order_Detail with the
 * row's booking.
 */
package com.renbelio.renbelio.Adap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Booking;
import com.renbelio.renbelio.Main.Order_Detail;
import com.renbelio.renbelio.Main.Orders;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Adptr_CurBooking extends BaseAdapter {

    private Activity activity;
    LayoutInflater inflater = null;
    private ArrayList<F_Booking> al = new ArrayList<>();
    /**
     * Holds the dialog from the most recent cancel tap; the request callbacks close whichever
     * dialog this field holds when they run.
     */
    Dialog d;
    Utilities utils;
    /**
     * Progress indicator for the cancel request, created in onStart and dismissed in both failure
     * callbacks and in onSuccess.
     */
    Progress pd;

    public Adptr_CurBooking(Activity activity, ArrayList<F_Booking> list) {
        try {
            this.activity = activity;
            al = list;
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public F_Booking getItem(int i) {
        return al.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflate only when there is no recycled row, and cache the child views in a ViewHolder
        // tag so rebinding skips findViewById.
        if (v == null) {
            v = inflater.inflate(R.layout.item_curr_booking, null);
            holder = new ViewHolder();

            holder.tvBookId = (TextView) v.findViewById(R.id.tvBookId);
            holder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            holder.tvAddress = (TextView) v.findViewById(R.id.tvAddress);
            holder.tvItems = (TextView) v.findViewById(R.id.tvItems);
            holder.tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
            holder.tvCancel = (TextView) v.findViewById(R.id.tvCancel);
            holder.tvAmt = (TextView) v.findViewById(R.id.tvAmt);
            holder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Rebuilt on every bind; the click listeners read this field rather than a local, so they
        // use the instance from the latest bind.
        utils = new Utilities(activity);

        holder.tvBookId.setText("Booking Id : " + al.get(i).getOrder_id());

        // Status codes: "0" is Pending, the only state that shows the cancel link; "1" is
        // Accepted, "2" Delivered, and "3", "4" or "5" Cancelled.
        if (al.get(i).getStatus().equalsIgnoreCase("0")) {
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.pink));
            holder.tvCancel.setVisibility(View.VISIBLE);
        } else if (al.get(i).getStatus().equalsIgnoreCase("1")) {
            holder.tvStatus.setText("Accepted");
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.yellow));
            holder.tvCancel.setVisibility(View.GONE);
        } else if (al.get(i).getStatus().equalsIgnoreCase("2")) {
            holder.tvStatus.setText("Delivered");
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
            holder.tvCancel.setVisibility(View.GONE);
        } else if (al.get(i).getStatus().equalsIgnoreCase("3")
                || al.get(i).getStatus().equalsIgnoreCase("4") || al.get(i).getStatus().equalsIgnoreCase("5")) {
            holder.tvStatus.setText("Cancelled");
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.red));
            holder.tvCancel.setVisibility(View.GONE);
        }

        holder.tvAddress.setText(al.get(i).getAddress());
        holder.tvItems.setText(al.get(i).getItems() + " Items");
        holder.tvDateTime.setText(Html.fromHtml(al.get(i).getCreated()));
        holder.tvAmt.setText(Html.fromHtml("<b>Total : </b>\u20B9 " + al.get(i).getGrnd_amt()));
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            // setCompoundDrawablesRelativeWithIntrinsicBounds below needs API 17, which this
            // annotation records.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                // The popup is built by Utilities.showdialog and stored in d so the nested
                // callbacks can reach it; it is shown only at the end of this handler, after all
                // its listeners are attached.
                d = utils.showdialog(R.layout.popup_cancel_booking);

                d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                final EditText etReason = (EditText) d.findViewById(R.id.etReason);
                // AppCompatResources loads the edit icon so vector drawables work on older APIs;
                // the relative variant puts it at the start edge, which is left in LTR and right
                // in RTL.
                Drawable img = AppCompatResources.getDrawable(activity, R.drawable.ic_edit);
                etReason.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null);

                d.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed reason must be non-empty; blank or whitespace-only input
                        // only shows a toast and sends no request.
                        if (etReason.getText().toString().trim() != null && etReason.getText().toString().trim().length() != 0) {
                            final AsyncHttpClient client = new AsyncHttpClient();
                            final RequestParams requestParams = new RequestParams();
                            requestParams.put("request_for", "cancel_order");
                            // Empty string when no user_id was stored in preferences.
                            requestParams.put("user_id", getpreferences("user_id"));
                            requestParams.put("order_id", al.get(i).getOrder_id());
                            requestParams.put("cancel_reason", etReason.getText().toString().trim());
                            // Sends status "3", which getView shows as Cancelled once the list is
                            // reloaded.
                            requestParams.put("status", "3");

                            client.get(activity, Db.ip, requestParams, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Shown when the request starts; setCancelable(false) keeps
                                    // back presses from closing it, so only a callback dismisses
                                    // it.
                                    pd = Progress.show(activity, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });
                                    pd.setCancelable(false);
                                    utils.showLog("param", "" + requestParams.toString());
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // Failures only close the progress and log the reply; the
                                    // reason dialog stays open so the user can try again.
                                    pd.dismiss();
                                    utils.showLog("Failer", "" + errorResponse);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    pd.dismiss();
                                    utils.showLog("Failer", "" + responseString);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    utils.showLog("response", "" + response.toString());
                                    // Closed before parsing so it disappears even when the reply
                                    // has no success field.
                                    pd.dismiss();
                                    try {
                                        // A success value of "1" confirms the cancel. Any other
                                        // value shows an error toast and leaves the dialog open. A
                                        // missing success key throws JSONException, which shows
                                        // "Failed!!".
                                        if (response.getString("success").equalsIgnoreCase("1")) {
                                            utils.showTost("Order cancelled successfully");
                                            d.dismiss();
                                            // Redraws from the current list; changed rows come
                                            // only through getdata when the host is Orders.
                                            notifyDataSetChanged();
                                            if (activity instanceof Orders) {
                                                ((Orders) activity).getdata();
                                            }
                                        } else {
                                            utils.showTost("Invalid password!!");
                                        }
                                    } catch (JSONException e) {
                                        utils.showTost("Failed!!");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            utils.showTost("Please Enter Reason");
                        }
                    }
                });
                d.show();
            }
        });

        holder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // F_Booking has to be Serializable or Parcelable for putExtra to accept it; it is
                // passed under the key "model".
                activity.startActivity(new Intent(activity, Order_Detail.class)
                .putExtra("model", getItem(i)));
            }
        });

        return v;
    }


    static class ViewHolder {
        TextView tvBookId, tvStatus, tvAddress, tvItems, tvDateTime, tvAmt, tvCancel, tvDetail;

    }

    /**
     * Reads the private "pref" file and returns an empty string for a missing key.
     */
    private String getpreferences(String key) {
        SharedPreferences prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

}
