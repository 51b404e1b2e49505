/*
 * Lets a user send a free-text feedback message. The submit button checks that the trimmed text is
 * not empty and that the network is up, in that order. It then sends the text with the stored user
 * id as a GET request to the address in Db.ip. A progress dialog opens when the request starts,
 * and either a success reply or one of the two failure callbacks dismisses it. The screen closes
 * only when the JSON reply's success field is "1", compared ignoring case.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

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

public class Feedback extends AppCompatActivity {

    Utilities utils;
    /**
     * Assigned in onStart and dismissed in each completion callback, so those callbacks rely on
     * onStart having run first for the same request.
     */
    Progress pd;
    EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etFeedback = (EditText) findViewById(R.id.etFeedback);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty because of trim. The empty check comes
                // before the network check, so an empty message is reported even when offline.
                if (etFeedback.getText().toString().trim().length() == 0) {
                    utils.showTost("Please enter feedback");
                } else if (!utils.isNetworkAvailable()) {
                    utils.noInternet(Feedback.this);
                } else {
                    AsyncHttpClient client = new AsyncHttpClient();
                    final RequestParams requestParams = new RequestParams();
                    requestParams.put("request_for", "insert_feedback");
                    // A missing user_id preference is sent as the empty string, which is
                    // getpreferences' default.
                    requestParams.put("user_id", getpreferences("user_id"));
                    requestParams.put("feedback", etFeedback.getText().toString().trim());
                    // The params travel as a query string on this GET, so the feedback text is
                    // part of the request address. The handler's callbacks come back on the
                    // calling main thread, which lets them touch the dialog and call finish.
                    client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            pd = Progress.show(Feedback.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            // The dialog is shown as cancelable and then made non-cancelable, so
                            // back cannot dismiss it while the request runs and only the callbacks
                            // below close it.
                            pd.setCancelable(false);
                            utils.showLog("param", "" + requestParams.toString());
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            utils.showLog("response", "" + response.toString());
                            pd.dismiss();
                            try {
                                // Only a success value of "1" closes the screen, and any other
                                // value toasts Failed!!. A reply without the key throws
                                // JSONException, which is only printed, leaving the screen open
                                // with its dialog already gone.
                                if (response.getString("success").equalsIgnoreCase("1")) {
                                    utils.showTost("Thank you for your feedback");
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
                            // Both onFailure overloads must dismiss the dialog. A JSON error body
                            // arrives here, and a non-JSON body such as an error page arrives in
                            // the overload below; neither one shows a message.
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
        });
    }

    /**
     * Reads the private preferences file named pref, the same file Profile writes, and returns ""
     * for a missing key.
     */
    private String getpreferences(String key) {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
