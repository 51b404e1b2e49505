/*
 * Runs the login screen: it checks the mobile number and password, posts a "login" request to the
 * server at Db.ip, and on success saves the returned profile fields in the "pref"
 * SharedPreferences and opens DataLoad. A forgot-password dialog makes a random four-digit
 * password and posts it with the typed number as an "update_forget_password" request. On success
 * it sends the password the server returns to that number by SMS through smsoutstation, fills the
 * mobile field and saves the password. Both requests share the pd progress field, which each
 * handler creates in onStart and dismisses in its success and failure callbacks. The passwordShown
 * flag tracks whether the password field is shown as plain text or masked, and a tap on its
 * trailing icon switches it.
 */
package com.renbelio.renbelio.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are declared at the end of the class; onCreate assigns the views and utilities before any
 * listener can call loginclick.
 */
public class Login extends Activity {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        utilities = new Utilities(this);
        // If Utilities.hasPermissions reports false, all ten permissions are requested together
        // with request code 1.
        String[] PERMISSIONS = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CAMERA
        };

        if (!Utilities.hasPermissions(Login.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(Login.this, PERMISSIONS, 1);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etMobile = (EditText) findViewById(R.id.etMobileno);
        etPassword = (EditText) findViewById(R.id.etPassword);

        tvRegister = (TextView) findViewById(R.id.tvRegister);

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRegister.setAlpha(0.0f);
                tvRegister.animate().alpha(1.0f).setDuration(150);
                // Register is started with an empty "logintype" extra.
                startActivity(new Intent(Login.this, Register.class).putExtra("logintype", ""));
            }
        });
        // Both icons are loaded once and swapped on each toggle; the trailing drawable is only set
        // on API 17 and above.
        ic_visibility_off = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility_off);
        ic_visibility = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
        }
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's Done key runs the same path as the login button; returning false
                // leaves the editor's default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginclick();
                }
                return false;
            }
        });

        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as hitting the icon when its screen x is at least the field's
                    // right edge minus the width of the right-hand drawable (index 2); with a
                    // right edge of 1000 and a 48-pixel icon, taps at x 952 or more toggle.
                    if (event.getRawX() >= (etPassword.getRight() - etPassword.getCompoundDrawables()[2].getBounds().width())) {
                        // Switching back to masked restores the text-password input type; the
                        // typeface is set again after each input-type change so both states use a
                        // chosen font.
                        if (passwordShown) {
                            passwordShown = false;
                            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etPassword.setTypeface(Typeface.SANS_SERIF);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
                            }
                        } else {
                            passwordShown = true;
                            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");

                            etPassword.setTypeface(myCustomFont);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility, null);
                            }
                        }
                        // Returning true consumes the tap on the icon so the EditText does not
                        // handle it as well.
                        return true;
                    }
                }
                return false;
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginclick();
            }
        });

        tvForPass = (TextView) findViewById(R.id.tvForpass);
        tvForPass.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                tvForPass.setAlpha(0.0f);
                tvForPass.animate().alpha(1.0f).setDuration(300);
                // The dialog comes from utilities.showdialog with the popup_forpass layout and is
                // shown only at the end, after its listeners are wired.
                final Dialog d = utilities.showdialog(R.layout.popup_forpass);
                final EditText etMob = (EditText) d.findViewById(R.id.etMobile);
                etMob.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_phone), null, null, null);
                Button button = (Button) d.findViewById(R.id.btnOk);
                // Four picks of nextInt(10) index the digit table, giving a string such as "0472"
                // with leading zeros kept; it is made once each time the dialog opens, so repeated
                // OK presses in the same dialog send the same value.
                final char[] CHARSET_09 = "0123456789".toCharArray();
                final StringBuilder newPassword = new StringBuilder();
                SecureRandom rand = new SecureRandom();
                for (int i = 0; i < 4; i++) {
                    newPassword.append(CHARSET_09[rand.nextInt(CHARSET_09.length)]);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number must be at least 10 characters after trimming, but the
                        // untrimmed text is what gets posted.
                        if (etMob.getText().toString() != null && etMob.getText().toString().trim().length() >= 10) {

                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("request_for", "update_forget_password");
                            params.put("mo_no", etMob.getText().toString());
                            params.put("password", newPassword.toString());
                            client.post(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // The logged response has its password value masked.
                                    utilities.showLog("response", "" + maskPasswordInJson(response.toString()));
                                    // The progress dialog is dismissed before parsing, so it
                                    // closes even when the JSON lacks a key and the catch is
                                    // taken.
                                    pd.dismiss();
                                    try {
                                        // The server signals success with the string "1", compared
                                        // case-insensitively; a missing "success" key throws
                                        // JSONException, which is printed and leaves the dialog
                                        // open.
                                        if (response.getString("success").equalsIgnoreCase("1")) {
                                            // The SMS carries the password from the server's
                                            // response, not the locally generated one.
                                            smsoutstation(response.getString("password"), etMob.getText().toString());
                                            etPassword.requestFocus();
                                            // The login field gets the server's mo_no and focus
                                            // moves to the password field, ready for the password
                                            // the user receives.
                                            etMobile.setText(response.getString("mo_no"));
                                            // Stored under the same "password" key that a
                                            // successful login writes.
                                            SavePreferences("password", response.getString("password"));
                                            utilities.showTost("Your new password will sent to your registered number");
                                            d.dismiss();
                                        } else {
                                            utilities.showToast("Invalid login data");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                                    // The two onFailure overloads cover JSON and plain-text error
                                    // bodies; each dismisses pd, and a null body is logged as
                                    // "null".
                                    pd.dismiss();
                                    utilities.showLog("Failer", "" + response);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    pd.dismiss();
                                    utilities.showLog("Failer", "" + responseString);
                                }

                                @Override
                                public void onStart() {
                                    // onStart runs before the request is sent and assigns the
                                    // shared pd field that the later callbacks dismiss;
                                    // setCancelable(false) keeps the back key from cancelling it.
                                    pd = Progress.show(Login.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                                    pd.setCancelable(false);
                                    // The request parameters are logged with the password value
                                    // masked.
                                    utilities.showLog("param", "" + maskPasswordInParams(params.toString()));
                                }
                            });

                        } else {
                            utilities.showTost("Please enter valid mobile number");
                        }
                    }
                });
                d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
            }
        });

    }

    /**
     * Checks run in order: mobile length of at least 10 (not trimmed here, so "98765 4321"
     * passes), a non-empty password, then network availability; only when all pass is the request
     * posted.
     */
    public void loginclick() {
        if (etMobile.getText().toString() != null && etMobile.getText().toString().length() >= 10) {
            if (etPassword.getText().toString() != null && etPassword.getText().toString().length() != 0) {

                if (!utilities.isNetworkAvailable()) {
                    utilities.noInternet(this);
                } else {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("request_for", "login");
                    params.put("mo_no", etMobile.getText().toString());
                    params.put("password", etPassword.getText().toString());
                    // deviceId is always sent as an empty string.
                    params.put("deviceId", "");
                    client.post(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            utilities.showLog("response", "" + maskPasswordInJson(response.toString()));
                            pd.dismiss();
                            try {
                                // On success seven profile fields are saved, each with its own
                                // commit, then DataLoad starts and finish plus finishAffinity
                                // close this activity and those below it in the task.
                                if (response.getString("success").equalsIgnoreCase("1")) {
                                    utilities.showToast("Login Success");
                                    // The server's "id" is stored under the key "user_id".
                                    SavePreferences("user_id", response.getString("id"));
                                    SavePreferences("name", response.getString("name"));
                                    SavePreferences("email", response.getString("email"));
                                    SavePreferences("mo_no", response.getString("mo_no"));
                                    SavePreferences("address", response.getString("address"));
                                    SavePreferences("image", response.getString("image"));
                                    SavePreferences("password", response.getString("password"));
                                    startActivity(new Intent(Login.this, DataLoad.class));
                                    finish();
                                    finishAffinity();
                                } else {
                                    utilities.showToast("Invalid login data");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                            pd.dismiss();
                            utilities.showLog("Failer", "" + response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            pd.dismiss();
                            utilities.showLog("Failer", "" + responseString);
                        }

                        @Override
                        public void onStart() {
                            pd = Progress.show(Login.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            pd.setCancelable(false);
                            utilities.showLog("param", "" + maskPasswordInParams(params.toString()));
                        }
                    });
                }
            } else {
                // The field is made focusable and a toast names the missing input.
                etPassword.setFocusable(true);
                utilities.showTost("Please enter password");
            }
        } else {
            etMobile.setFocusable(true);
            utilities.showTost("Please enter valid mobile number");
        }
    }

    // Hides the password value in a "key=value&..." request string before it is logged
    private static String maskPasswordInParams(String params) {
        // For "request_for=login&mo_no=9876543210&password=1234&deviceId=" the match stops at the
        // next '&', giving "...&password=***&deviceId=".
        return params.replaceAll("password=[^&]*", "password=***");
    }

    // Hides the password value in a JSON response string before it is logged
    private static String maskPasswordInJson(String json) {
        // For {"success":"1","password":"1234"} the result is {"success":"1","password":"***"};
        // the pattern matches only with no space after the colon.
        return json.replaceAll("\"password\":\"[^\"]*\"", "\"password\":\"***\"");
    }

    /**
     * Each call reopens the private "pref" file and commits synchronously, overwriting any earlier
     * value for the key; the boolean that commit returns is not checked.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    EditText etMobile, etPassword;
    TextView tvRegister, tvForPass;
    Progress pd;
    Utilities utilities;
    /**
     * Boxed flag starting false, meaning the password is masked.
     */
    Boolean passwordShown = false;
    Drawable ic_visibility_off;
    Drawable ic_visibility;

    /**
     * Builds a GET URL by appending the query string to Db.sms, with the target number and a
     * message containing the password; the reply is only logged, and only the JSON-body failure
     * overload is overridden, logging "Error" when there is no body.
     */
    public void smsoutstation(String pass, String mobile) {
        String request_url = Db.sms +
                "user=SMS_USER&password=SMS_PASSWORD&msisdn=" + mobile +
                "&sid=SHPFLR&msg=Dear user, your password is " + pass +
                "&fl=0&gwid=2";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(request_url, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", "" + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                if (response != null) {
                    utilities.showLog("info", String.valueOf(response));
                } else {
                    utilities.showLog("info", "Error");
                }
            }
        });

    }
}
