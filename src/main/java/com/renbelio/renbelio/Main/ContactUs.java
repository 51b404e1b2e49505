/*
 * Shows the support contact details, which are fetched from the server once when the screen opens.
 * A successful reply fills in the phone number and mail address and attaches the tap actions.
 * Tapping the call link hands the number to checkPermission, which asks for the CALL_PHONE
 * permission if needed or starts the call. Tapping the send link opens a mail chooser addressed to
 * the shown address. If there is no network, or the reply lacks success "1", the links are never
 * wired and tapping them does nothing.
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
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {
    TextView tvCall,tvMail,tvSend;
    Utilities utils;
    Progress pd;
    /**
     * Request code passed with the CALL_PHONE permission request.
     */
    int PERMISSION_ACCESS_CALL_PHONE=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        utils=new Utilities(ContactUs.this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCall=(TextView)findViewById(R.id.tvCall);
        tvMail=(TextView)findViewById(R.id.tvMail);
        tvSend=(TextView)findViewById(R.id.tvSend);
        tvCall.setPaintFlags(tvCall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // tvSend takes tvCall's paint flags as its base, and those already include the underline
        // added just above.
        tvSend.setPaintFlags(tvCall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        if (!utils.isNetworkAvailable()) {
            utils.noInternet(ContactUs.this);
        } else {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("request_for", "get_contact");

            // GET to Db.ip with request_for=get_contact; the views are filled only inside the
            // response callbacks.
            client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    pd = Progress.show(ContactUs.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    pd.setCancelable(false);
                    utils.showLog("param", "" + requestParams.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    utils.showLog("response", "" + response.toString());

                    pd.dismiss();
                    try {
                        // Both tap listeners are attached only inside this branch, so they exist
                        // only after a successful reply.
                        if (response.getString("success").equalsIgnoreCase("1")) {

                        TextView tvMobile=(TextView)findViewById(R.id.tvMobile);
                        // The "+91 " prefix is added only for display; the call uses the raw
                        // "number" value read from the response.
                        tvMobile.setText("+91 "+response.getString("number"));
                            tvCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Resets the view to transparent and fades it back in over 150
                                    // ms as visual feedback for the tap.
                                    tvCall.setAlpha(0);
                                    tvCall.animate().alpha(1).setDuration(150);
                                    try {
                                        // The number is read again from the captured response on
                                        // each tap; if that fails, a toast is shown and no call is
                                        // attempted.
                                        checkPermission(response.getString("number"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        utils.showTost("invalid number");
                                    }

                                }
                            });
                            // The "mail" value is rendered as HTML, so the send action later uses
                            // the resulting plain text rather than any markup.
                            tvMail.setText(Html.fromHtml(response.getString("mail")));
                            tvSend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tvSend.setAlpha(0);
                                    tvSend.animate().alpha(1).setDuration(150);
                                    Intent emailIntent =  new Intent(Intent.ACTION_SENDTO,
                                            Uri.fromParts("mailto",tvMail.getText().toString(), null));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Add your message");

                                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A missing key stops the binding partway: for example, a missing "mail"
                        // leaves the call link wired but the send link not.
                        e.printStackTrace();
                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure callbacks dismiss the dialog and log; the contact views keep
                    // their layout defaults.
                    pd.dismiss();
                    utils.showLog("Failer", "" + errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pd.dismiss();
                    utils.showLog("Failer", "" + responseString);
                }
            });
        }
    }

    /**
     * On API 23 and up, when CALL_PHONE is not yet granted, this only requests it and returns
     * without dialing. Otherwise, including below API 23 where the permission is granted at
     * install, it starts an ACTION_CALL for "tel:" plus the number. The result is always true, and
     * the caller ignores it.
     */
    private boolean checkPermission(String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSION_ACCESS_CALL_PHONE);
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
        return true;
    }

}
