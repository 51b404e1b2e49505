/*
 * Shows the about-us text. When the device is online, it sends one GET to the server address in
 * Db.ip with request_for set to get_about_us, keeps a progress dialog open while the call runs,
 * and renders the returned description as HTML in tvAbout. The handler calls onStart before either
 * result callback, so the dialog created there exists by the time success or failure dismisses it.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.os.Bundle;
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

public class About extends AppCompatActivity {

    Utilities utils;
    Progress pd;
    /**
     * The server reads this value from the request_for parameter to choose which content to
     * return.
     */
    String request_for = "get_about_us";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Offline, no request is made and the text view keeps its layout content.
        if (!utils.isNetworkAvailable()) {
            utils.noInternet(this);
        } else{
            AsyncHttpClient client = new AsyncHttpClient();
            final RequestParams requestParams = new RequestParams();
            requestParams.put("request_for", request_for);
            client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    pd = Progress.show(About.this,  "Loading...",true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    // Not cancelable, so back presses do not close the dialog and it stays until a
                    // result callback dismisses it.
                    pd.setCancelable(false);
                    utils.showLog("param", "" + requestParams.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    utils.showLog("response", "" + response.toString());
                    pd.dismiss();
                    try {
                        // Only a success value of "1" updates the screen; any other value leaves
                        // it unchanged and shows no message.
                        if(response.getString("success").equalsIgnoreCase("1")){
                                ((TextView)findViewById(R.id.tvAbout)).setText(Html.fromHtml(response.getString("description")));
                        }
                    } catch (JSONException e) {
                        // A missing success or description key in the JSON ends up here.
                        utils.showTost("Failed!!");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failures only dismiss the dialog and log the error body, so the user sees no
                    // message.
                    pd.dismiss();
                    utils.showLog("Failer", "" + errorResponse);
                }

                // This overload handles a body that could not be parsed as JSON and receives it as
                // plain text.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pd.dismiss();
                    utils.showLog("Failer", "" + responseString);
                }
            });
        }
    }
}
