/*
 * Checks the OTP the user types against the one passed in the launching intent and, on a match,
 * registers the account with the server. The intent carries the registration fields (name, mobile,
 * address, password, c_id, c_name) and the expected otp. register sends these fields, and on
 * success saves the same values plus the returned uid to the "pref" SharedPreferences before
 * starting DataLoad. smsoutstation resends the same OTP from the intent by SMS rather than
 * creating a new code.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mukesh.OtpView;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP extends AppCompatActivity {
    Utilities utils;
    Progress pd;
    OtpView otp_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        utils=new Utilities(this);

        otp_view=(OtpView) findViewById(R.id.otp_view);


        findViewById(R.id.tvResend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the link from invisible back to full opacity over 300 ms as feedback for
                // the tap.
                findViewById(R.id.tvResend).setAlpha(0);
                findViewById(R.id.tvResend).animate().alpha(1).setDuration(300);
                smsoutstation(getIntent().getStringExtra("otp"));
            }
        });
        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is made locally against the intent's "otp" extra; the server is
                // contacted only after a match and when the network is available.
                if (otp_view.getOTP().length() ==0 || otp_view.getOTP() == null){
                    utils.showTost("Please Enter OTP");
                }else if (otp_view.getOTP().toString().equals(getIntent().getStringExtra("otp"))) {
                    if (!utils.isNetworkAvailable()){
                        utils.noInternet(OTP.this);
                    }else {
                        register();
                    }
                }else{
                    utils.showTost("Invalid OTP");
                }
            }
        });
    }
    public void register() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "register");
        requestParams.put("name", getIntent().getStringExtra("name"));
        requestParams.put("mo_no", getIntent().getStringExtra("mobile"));
        requestParams.put("address", getIntent().getStringExtra("address"));
        // deviceId is always sent empty.
        requestParams.put("deviceId", "");
        requestParams.put("password", getIntent().getStringExtra("password"));
        requestParams.put("city_id", getIntent().getStringExtra("c_id"));
        requestParams.put("city_name", getIntent().getStringExtra("c_name"));

        // Posts to the same Db.ip endpoint that Nearby reads from, with request_for selecting the
        // action.
        client.post(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pd = Progress.show(OTP.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setCancelable(false);
                // the request carries the password, so only the action is logged
                utils.showLog("param", "request_for=register");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", response.toString() + "");
                pd.dismiss();
                try {
                    // A success value of "1" means registered and "2" means the mobile number is
                    // already taken; any other value, a missing key or a parse error shows Failed.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // The uid from the response is stored as user_id; the other values are
                        // copied from the intent, so they match what was sent.
                        SavePreferences("user_id",response.getString("uid"));
                        SavePreferences("name",getIntent().getStringExtra("name"));
                        SavePreferences("mo_no", getIntent().getStringExtra("mobile"));
                        SavePreferences("address", getIntent().getStringExtra("address"));
                        SavePreferences("password", getIntent().getStringExtra("password"));
                        SavePreferences("city_id",getIntent().getStringExtra("c_id"));
                        SavePreferences("city_name", getIntent().getStringExtra("c_name"));
                        // This activity is not finished, so it stays on the back stack under
                        // DataLoad.
                        startActivity(new Intent(OTP.this,DataLoad.class));
                    }else if (response.getString("success").equalsIgnoreCase("2")) {
                        utils.showToast("Mobile number already registered");
                    } else {
                        utils.showToast("Failed");
                    }
                } catch (JSONException e) {
                    utils.showToast("Failed");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Each failure path dismisses the dialog first, since onStart made it
                // non-cancelable.
                pd.dismiss();
                utils.showLog("Failer", "" + errorResponse);
                utils.showToast("Failed");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                utils.showLog("Failer", "" + responseString);
                utils.showToast("Failed");
            }
        });
    }
    private void SavePreferences(String key, String value) {
        // Each call performs its own synchronous commit, so saving seven keys writes the
        // preferences seven separate times.
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void smsoutstation(final String otp) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The gateway query is built by string concatenation, with the intent's mobile as msisdn
        // and the OTP in the message text; the null params argument adds nothing further.
        client.get(Db.sms + "user=SMS_USER&password=SMS_PASSWORD&msisdn="+getIntent().getStringExtra("mobile")+"&sid=SMS_SENDER_ID&msg=Dear user, your OTP is "+otp+"&fl=0&gwid=2", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A JSON reply is taken as delivered and confirmed with a toast.
                utils.showLog("response", response.toString()+"");
                utils.showTost("OTP resend successfully");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures are only logged; the user sees no message.
                if (errorResponse != null) {
                    utils.showLog("info", String.valueOf(errorResponse));
                } else {
                    utils.showLog("info", "Error");
                }
            }
        });
    }

}
