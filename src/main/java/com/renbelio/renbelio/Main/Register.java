/*
 * Runs the sign-up screen: it loads the city list from the server into the spinner, checks the
 * form, asks the server whether the mobile number is already taken, and if not makes a 4-digit
 * code, sends it by SMS and opens the OTP screen with every entered value. The city spinner's
 * listener writes c_id and c_name, and click() reads them, so a city can only be chosen after
 * getcity() has filled the adapter. The progress dialog field pd is shared: each request's onStart
 * creates it and its success or failure callback dismisses it. If the network is down at start,
 * getcity() is never called, so click() always stops at the city check.
 */
package com.renbelio.renbelio.Main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Adap.Adptr_City;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_City;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    /**
     * Text inputs that click() validates and then forwards as extras to the OTP screen.
     */
    EditText etFullname, etMobile, etAddress, etPassword;
    Spinner spCity;
    TextView tvLogin;
    Utilities utils;
    /**
     * Progress dialog, replaced by each request's onStart and dismissed in that request's
     * onSuccess or onFailure.
     */
    Progress pd;
    /**
     * Starts false, which matches the masked input type and the visibility-off icon set in
     * onCreate; the touch listener flips it.
     */
    Boolean passwordShown = false;
    Drawable ic_visibility_off, ic_visibility;
    /**
     * Backs the city spinner; index 0 is the placeholder added in getcity(), so list indexes equal
     * spinner positions.
     */
    ArrayList<F_City> al = new ArrayList<>();
    /**
     * Selected city; an empty c_id means no city is chosen, and click() refuses to continue in
     * that case.
     */
    String c_id = "", c_name = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        utils = new Utilities(this);

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etFullname = (EditText) findViewById(R.id.etName);
        etMobile = (EditText) findViewById(R.id.etMobileno);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);

        tvLogin = (TextView) findViewById(R.id.tvLogin);

        spCity = (Spinner) findViewById(R.id.spCity);
        // The city list is fetched only when a network is available at creation time.
        if (!utils.isNetworkAvailable()) {
            utils.noInternet(this);
        } else {
            getcity();
        }
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the link back in before closing this activity.
                tvLogin.setAlpha(0);
                tvLogin.animate().alpha(1f).setDuration(150);
                finish();
            }
        });
        ic_visibility_off = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility_off);
        ic_visibility = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility);
        // Relative compound drawables need API 17 or later, so on older devices no eye icon is set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
        }
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key submits the form the same way the register button does;
                // returning false leaves the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    click();
                }
                return false;
            }
        });
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.SANS_SERIF);
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the left, top, right, bottom array returned by getCompoundDrawables
                // is the right-side icon.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when its raw X is within one icon
                    // width of the field's right edge, e.g. right 1000 and icon width 48 means X
                    // of at least 952.
                    if (event.getRawX() >= (etPassword.getRight() - etPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (passwordShown) {
                            passwordShown = false;
                            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etPassword.setTypeface(Typeface.SANS_SERIF);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
                            }
                        } else {
                            passwordShown = true;
                            // Reveal branch: replaces the masked input type, loads the bundled
                            // Montserrat font from assets, and swaps in the open-eye icon.
                            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Typeface face = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
                            etPassword.setTypeface(face);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility, null);
                            }
                        }
                        // Returning true consumes the release on the icon so the field does not
                        // also handle it; touches anywhere else return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        this.findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns. A name and an
     * address must be non-empty, and a mobile number needs at least 10 characters. A password is
     * needed unless the launching intent marks the login as fb or gmail, and a city must be
     * chosen. Only after all checks pass is the network checked and the number lookup sent.
     */
    public void click() {
        if (etFullname.getText().toString() == null || etFullname.getText().toString().length() == 0) {
            etFullname.setFocusable(true);
            utils.showTost("Please enter fullname");
            return;
        }
        if (etMobile.getText().toString() == null || etMobile.getText().toString().length() < 10) {
            etMobile.setFocusable(true);
            utils.showTost("Please enter valid mobile number");
            return;
        }

        if (etAddress.getText().toString() == null || etAddress.getText().toString().length() == 0) {
            etAddress.setFocusable(true);
            utils.showTost("Please enter valid address");
            return;
        }

        // An empty or blank password is accepted only when the "logintype" extra is fb or gmail,
        // case ignored.
        if ((etPassword.getText().toString().trim().length() == 0) && (!getIntent().getStringExtra("logintype").equalsIgnoreCase("fb") && !getIntent().getStringExtra("logintype").equalsIgnoreCase("gmail"))) {
            etPassword.setFocusable(true);
            utils.showTost("Please enter password");
            return;
        }
        if (c_id == null || c_id.length() == 0) {
            spCity.setFocusable(true);
            utils.showTost("Please select city");
            return;
        }

        if (!utils.isNetworkAvailable()) {
            utils.noInternet(this);
        } else {

            AsyncHttpClient client = new AsyncHttpClient();
            final RequestParams params = new RequestParams();
            // Asks the server about this number; a success value of "1" means the number is
            // already registered.
            params.put("request_for", "get_mno_status");
            params.put("mo_no", etMobile.getText().toString());

            client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    pd = Progress.show(Register.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    // The dialog cannot be dismissed by the user while the lookup is running.
                    pd.setCancelable(false);
                    utils.showLog("param", "" + params.toString());
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    utils.showLog("response", "" + response.toString());
                    pd.dismiss();
                    try {
                        // Any success value other than "1" is treated as a free number and starts
                        // verification.
                        if (response.getString("success").equalsIgnoreCase("1")) {
                            utils.showToast("Mobile number already registered");
                        } else {
                            // Builds the code from four independent SecureRandom picks among the
                            // ten digits, for example "0472"; leading zeros are kept because the
                            // result is a string.
                            char[] chars = "0123456789".toCharArray();
                            StringBuilder sb = new StringBuilder();
                            Random random = new SecureRandom();
                            for (int i = 0; i < 4; i++) {
                                char c = chars[random.nextInt(chars.length)];
                                sb.append(c);
                            }
                            // The SMS request is asynchronous, and the OTP screen starts at once
                            // without waiting for it; the same code goes along in the "otp" extra.
                            smsoutstation(sb.toString());

                            startActivity(new Intent(Register.this, OTP.class).
                                    putExtra("name", etFullname.getText().toString()).
                                    putExtra("mobile", etMobile.getText().toString()).
                                    putExtra("address", etAddress.getText().toString()).
                                    putExtra("password", etPassword.getText().toString()).
                                    putExtra("c_id", c_id).
                                    putExtra("c_name", c_name).
                                    putExtra("otp", "" + sb.toString()));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This overload handles failures with a JSON body, and the next one handles
                // failures with a plain-text body; both only close the dialog and log, without
                // telling the user.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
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

    /**
     * Fetches the cities and fills al: first a placeholder with id "0", then one entry for each
     * numbered key in the response. It then sets the adapter and the selection listener that keeps
     * c_id and c_name current.
     */
    public void getcity() {

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("request_for", "get_city");

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pd = Progress.show(Register.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setCancelable(false);
                // Shows the dialog built just above; unlike in click(), show() is also called
                // explicitly here.
                pd.show();
                utils.showLog("param", "" + params.toString());
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());
                pd.dismiss();

                try {
                    utils.showLog("response", "" + response);
                    F_City fCity = new F_City();
                    fCity.setId("0");
                    // Placeholder label; its text carries HTML color markup.
                    fCity.setCity("<font color='#919293'>SELECT CITY</font>");
                    al.add(0, fCity);
                    if (response != null) {
                        // A success value of "0" means no cities, but the adapter is still set
                        // with only the placeholder.
                        if (!response.getString("success").equalsIgnoreCase("0")) {
                            // Cities come under keys "1", "2" and so on next to the "success" key,
                            // so the loop runs from 1 to length minus 1; a response of length 4
                            // reads keys "1" to "3".
                            for (int i = 1; i < response.length(); i++) {
                                JSONObject ob = response.getJSONObject(String.valueOf(i));

                                F_City city = new F_City();
                                city.setId(ob.getString("id"));
                                city.setCity(ob.getString("city"));
                                al.add(city);

                            }
                        }
                        Adptr_City adapter = new Adptr_City(al, Register.this);
                        spCity.setAdapter(adapter);
                        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0, the placeholder, maps to empty values so it counts
                                // as no selection; the tvCity label is visible only for a real
                                // city.
                                c_id = (position == 0 ? "" : al.get(position).getId());
                                c_name = (position == 0 ? "" : al.get(position).getCity());
                                findViewById(R.id.tvCity).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                findViewById(R.id.tvCity).setVisibility(View.INVISIBLE);
                                c_id = "";
                                c_name = "";
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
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

    /**
     * Sends the code by SMS with a GET to the Db.sms gateway URL. The mobile number is URI-encoded
     * into the query, and the message text carries the code. The result is only logged, since the
     * OTP screen has already been started by then.
     */
    public void smsoutstation(String mssg) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Db.sms + "user=YOUR_SMS_USER&password=YOUR_SMS_PASSWORD&msisdn=" + Uri.encode(etMobile.getText().toString()) + "&sid=YOUR_SENDER_ID&msg=Dear user, your OTP is " + mssg + "&fl=0&gwid=2", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // A failure body may be absent, so a fixed "Error" is logged in that case.
                if (errorResponse != null) {
                    utils.showLog("info", String.valueOf(errorResponse));
                } else {
                    utils.showLog("info", "Error");
                }
            }
        });
    }
}
