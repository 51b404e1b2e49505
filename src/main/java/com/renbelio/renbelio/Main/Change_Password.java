/*
 * Lets a signed-in user change their password: three password fields, each with its own show/hide
 * icon, and a Change button that validates the input and then sends the new password to the
 * server. Validation is local. The old password is compared with the "password" entry in the
 * "pref" SharedPreferences file, and the account id comes from "user_id" in that same file. Only
 * after the server replies with success "1" is the new password written back to "pref", so the
 * next change is checked against it. A toast then confirms the change and the screen closes.
 */
package com.renbelio.renbelio.Main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.view.MotionEvent;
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

public class Change_Password extends AppCompatActivity {
    EditText etOldPass,etNewPass,etConPass;
    Progress pd;
    Utilities utils;
    /**
     * One visibility flag per field, true while that field uses the shown styling and icon; all
     * start false to match the visibility-off icon attached in onCreate.
     */
    Boolean oldPassShown=false,newPassShown=false,conPassShown=false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // utils supplies the network check, the no-internet handling, the toasts and the log lines
        // used throughout this screen.
        utils=new Utilities(Change_Password.this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etOldPass=(EditText)findViewById(R.id.etOldPass);
        etNewPass=(EditText)findViewById(R.id.etNewPass);
        etConPass=(EditText)findViewById(R.id.etConPass);

        // Both icons are loaded once and captured by all three touch listeners, which swap them in
        // and out as the end drawable of their field.
        final Drawable ic_visibility_off = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility_off);
        final Drawable ic_visibility = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_visibility);
        // The end icons are attached only on API 17 and up, because the relative compound-drawable
        // setter starts at that level; the touch listeners carry the same API requirement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            etOldPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
            etNewPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);
            etConPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);

        }
        // Turns a tap on the end icon into a show/hide toggle; only the finger-up event is
        // checked, so a single tap fires once.
        etOldPass.setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Slot 2 of getCompoundDrawables is the right-hand drawable. A release counts
                    // as an icon tap when its raw x is at or past the field's right edge minus the
                    // icon width, e.g. right 1000 and a 48-pixel icon give x >= 952.
                    if (event.getRawX() >= (etOldPass.getRight() - etOldPass.getCompoundDrawables()[2].getBounds().width())) {
                        if(oldPassShown){
                            oldPassShown=false;
                            // Hidden state: text class combined with the password variation, the
                            // sans-serif typeface and the visibility-off icon.
                            etOldPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etOldPass.setTypeface(Typeface.SANS_SERIF);
                            etOldPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);

                        }else{
                            oldPassShown=true;
                            // Shown state sets the password variation bit alone, without
                            // TYPE_CLASS_TEXT, then loads the Montserrat asset font and shows the
                            // visibility icon; the font is loaded from assets on every toggle.
                            etOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Typeface myfont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
                            etOldPass.setTypeface(myfont);
                            etOldPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility, null);

                        }

                        // Returning true consumes the icon tap so the field does not also handle
                        // it; returning false for any other touch leaves normal cursor and typing
                        // behaviour alone.
                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle as the old-password field, driven by newPassShown.
        etNewPass.setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etNewPass.getRight() - etNewPass.getCompoundDrawables()[2].getBounds().width())) {
                        if(newPassShown){
                            newPassShown=false;
                            etNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etNewPass.setTypeface(Typeface.SANS_SERIF);
                            etNewPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);

                        }else{
                            newPassShown=true;
                            etNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Typeface myfont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
                            etNewPass.setTypeface(myfont);
                            etNewPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility, null);

                        }

                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle again for the confirm field, driven by conPassShown.
        etConPass.setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etConPass.getRight() - etConPass.getCompoundDrawables()[2].getBounds().width())) {
                        if(conPassShown){
                            conPassShown=false;
                            etConPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etConPass.setTypeface(Typeface.SANS_SERIF);
                            etConPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility_off, null);

                        }else{
                            conPassShown=true;
                            etConPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Typeface myfont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
                            etConPass.setTypeface(myfont);
                            etConPass.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ic_visibility, null);

                        }

                        return true;
                    }
                }
                return false;
            }
        });

        // Checks run in a fixed order and stop at the first failure, with one toast per case: old
        // password non-blank, old password matches the stored one, new non-blank, confirm
        // non-blank, confirm equals new, and network available.
        findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(etOldPass.getText().toString().trim()!=null&&etOldPass.getText().toString().trim().length()!=0){
                    // The comparison uses the untrimmed text, so trailing spaces count. A missing
                    // stored password reads as "", which can never match here because the old
                    // password has already passed the non-blank check.
                    if(etOldPass.getText().toString().equals(getpreferences("password"))){
                        if(etNewPass.getText().toString().trim()!=null&&etNewPass.getText().toString().trim().length()!=0){
                            if(etConPass.getText().toString().trim()!=null&&etConPass.getText().toString().trim().length()!=0){
                                // An exact, case-sensitive match: "abc" against "abc " fails with
                                // the mismatch toast.
                                if(etConPass.getText().toString().equals(etNewPass.getText().toString())){
                                    if (!utils.isNetworkAvailable()) {
                                        utils.noInternet(Change_Password.this);
                                    } else {

                                        AsyncHttpClient client = new AsyncHttpClient();
                                        RequestParams requestParams = new RequestParams();
                                        requestParams.put("request_for", "update_password");
                                        // The id comes from "user_id" in the same preferences file
                                        // and is sent as "" if that entry is absent.
                                        requestParams.put("id", getpreferences("user_id"));
                                        requestParams.put("password", etNewPass.getText().toString());

                                        // POST to the shared endpoint Db.ip; the handler's
                                        // callbacks run after this method returns, so the click
                                        // handler itself returns immediately.
                                        client.post(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                // The progress dialog is made non-cancelable right
                                                // after it is created, so the user cannot leave the
                                                // screen while the request is in flight; the empty
                                                // cancel listener therefore never runs.
                                                pd = Progress.show(Change_Password.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {

                                                    }
                                                });
                                                pd.setCancelable(false);
                                                // the request carries the new password, so only the action is logged
                                                utils.showLog("param", "request_for=update_password");
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                utils.showLog("response", "" + response.toString());

                                                pd.dismiss();
                                                try {
                                                    // Only the string "1" (case ignored) under "success"
                                                    // counts as success. Any other value shows the
                                                    // invalid-password toast and keeps the screen open
                                                    // for another try.
                                                    if (response.getString("success").equalsIgnoreCase("1")) {

                                                        // The new text is read again from the field at
                                                        // response time; it is saved only after the server
                                                        // confirms, so a failed request leaves the stored
                                                        // password unchanged.
                                                        SavePreferences("password",etNewPass.getText().toString());
                                                        utils.showTost("Password updated Successfully");
                                                        Change_Password.this.finish();
                                                    } else {
                                                        utils.showTost("Invalid password!!");
                                                    }

                                                } catch (JSONException e) {
                                                    // A response without a "success" key throws here and
                                                    // is reported to the user the same way as a
                                                    // rejection.
                                                    utils.showTost("Invalid password!!");
                                                    e.printStackTrace();
                                                }

                                            }


                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                // Both failure callbacks only dismiss the dialog and
                                                // write a log line; no toast is shown and the screen
                                                // stays open.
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

                                }else{
                                    utils.showTost("Confirm password not matches New password");
                                }
                            }else{
                                utils.showTost("Please Enter Confirm password");
                            }
                        }else{
                            utils.showTost("Please Enter New password");
                        }
                    }else{
                        utils.showTost("Wrong Old password");
                    }
                }else{
                    utils.showTost("Please Enter Old password");
                }
            }
        });
    }
    /**
     * Writes a single string into the "pref" file; commit() writes synchronously on the calling
     * thread, and its boolean result is ignored.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Reads from the same "pref" file that SavePreferences writes, returning "" when the key has
     * never been stored.
     */
    private String getpreferences(String key)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString(key,"");

    }

}
