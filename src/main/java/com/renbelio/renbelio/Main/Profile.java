/*
 * Shows the stored mobile number read-only and prefills the name, email and address fields from
 * the pref preferences. Saving needs a non-empty name and address and a network connection; update
 * then sends the trimmed values with the user id to Db.ip. On a reply whose success field is "1",
 * the same values are written back to the preferences, the static Account.tvUsername label is
 * refreshed if present, and the screen closes. A non-cancelable progress dialog covers the
 * request, and every completion callback dismisses it.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

public class Profile extends AppCompatActivity {

    Utilities utils;
    Progress pd;
    EditText etName, etEmail, etAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etAddress = (EditText) findViewById(R.id.etAddress);
        ((TextView) findViewById(R.id.tvMobile)).setText(getpreferences("mo_no"));
        etName.setText(getpreferences("name"));
        etEmail.setText(getpreferences("email"));
        etAddress.setText(getpreferences("address"));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and address are checked in that order and email is not checked, so an empty
                // email is sent and later stored as it is.
                if (etName.getText().toString().trim().length() == 0) {
                    utils.showTost("Please enter fullname");
                } else if (etAddress.getText().toString().trim().length() == 0) {
                    utils.showTost("Please enter valid address");
                } else if (!utils.isNetworkAvailable()) {
                    utils.noInternet(Profile.this);
                } else {
                    update();
                }
            }
        });
    }

    public void update() {
        // Captured as finals before the request, so the success handler stores exactly what was
        // sent even if the fields are edited while the request runs.
        final String name = etName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String address = etAddress.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "update_profile");
        // The server gets the user id under the key id here, whereas Feedback sends it as user_id.
        requestParams.put("id", getpreferences("user_id"));
        requestParams.put("name", name);
        requestParams.put("email", email);
        requestParams.put("address", address);
        client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Like Feedback, the dialog is shown cancelable with an empty cancel listener and
                // then made non-cancelable on the next line.
                pd = Progress.show(Profile.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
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
                    // A missing success key throws JSONException, which is only printed. The
                    // dialog has already been dismissed at that point, and the screen stays open
                    // with nothing saved.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // Preferences change only after the server confirms, so a failed save
                        // leaves the stored profile and the prefilled fields as they were.
                        SavePreferences("name", name);
                        SavePreferences("email", email);
                        SavePreferences("address", address);
                        // The static label may be null, so it is refreshed only when present. This
                        // lets an Account screen underneath show the new name without reloading.
                        if (Account.tvUsername != null) {
                            Account.tvUsername.setText(name);
                        }
                        utils.showTost("Profile updated successfully");
                        finish();
                    } else {
                        utils.showTost("Failed!!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dismissing in both failure overloads is what closes the dialog after a non-JSON
                // error page. No toast is shown, and the screen stays open for another try.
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

    /**
     * Each call commits synchronously, so saving a profile writes the pref file three times, once
     * per key.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as "", which shows empty fields and sends an empty id.
     */
    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
}
