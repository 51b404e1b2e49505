/*
 * Startup loader that fetches the category list from the server and then opens Home. The
 * "get_category" reply carries a "success" flag and one object per category under the keys "1",
 * "2" and so on. Each object becomes an F_Cat that is stored in the static Db.al_cat, where later
 * screens can read it. On success it starts Home and closes this screen; on any failure it stays
 * on this screen and only writes a log line.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Cat;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoad extends AppCompatActivity {
    Progress pd;
    Utilities utilities;
    /**
     * Working list that is filled during parsing and then published as Db.al_cat.
     */
    ArrayList<F_Cat> alcat=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_load);
        utilities=new Utilities(DataLoad.this);

        if(!utilities.isNetworkAvailable()){
            utilities.noInternet(DataLoad.this);
        }else{
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("request_for","get_category");

            client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    pd = Progress.show(DataLoad.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    pd.setCancelable(false);
                    pd.show();
                    utilities.showLog("param",""+requestParams.toString());

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    utilities.showLog("response",""+response.toString());
                    // Both lists are emptied before parsing, so a reply without success "1" also
                    // leaves Db.al_cat empty rather than holding stale categories.
                    alcat.clear();
                    Db.al_cat.clear();
                    pd.dismiss();
                    try {
                        if (response.getString("success").equalsIgnoreCase("1")) {
                            // The loop assumes "success" is the only other top-level key. For
                            // example, three categories give a length of 4, so i runs 1 to 3 and
                            // reads keys "1" through "3"; a gap in the numbering throws, and
                            // parsing stops in the catch below.
                            for (int i = 1; i < response.length(); i++) {
                                JSONObject json = response.getJSONObject(String.valueOf(i));
                                F_Cat cat=new F_Cat();
                                cat.setId(json.getString("id"));
                                cat.setName(json.getString("name"));
                                cat.setImg(json.getString("image"));

                                alcat.add(cat);
                            }
                            // Db.al_cat now points to the same list object as alcat.
                            Db.al_cat=alcat;
                            startActivity(new Intent(DataLoad.this,Home.class));
                            finish();
                            // finishAffinity also finishes any activities below this one that
                            // share its task affinity, so pressing back from Home does not return
                            // to the loader.
                            finishAffinity();
                        }
                        else{
                            // No navigation happens here; the screen stays on its layout with the
                            // dialog already dismissed.
                            utilities.showLog("Error","nodatafound");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Network or parse failures only dismiss the dialog and log; nothing is
                    // retried.
                    pd.dismiss();
                    utilities.showLog("Failer",""+errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pd.dismiss();
                    utilities.showLog("Failer",""+responseString);
                }
            });
        }
        }

    }
