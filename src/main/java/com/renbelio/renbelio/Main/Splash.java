/*
 * Runs the launch screen. It shows a ripple animation, reads the installed version, asks for
 * permissions on Android 6 and later, and then asks the server for the current version. If both
 * version values match and no user_id is stored, it opens Login after 3 seconds; with a stored
 * user_id it checks the account status. An active account opens DataLoad after 2 seconds, while an
 * inactive one clears user_id and closes. Any version mismatch hands off to utilities.appupdate.
 * The delayed moves only run while SFApplication.isopen is true, which onResume and onPause set
 * and onStop clears; otherwise the activity just finishes.
 */
package com.renbelio.renbelio.Main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;
import com.skyfishjy.library.RippleBackground;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

    /**
     * Request code that onActivityResult matches only to log the user's choice on location
     * settings.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    Utilities utilities;
    /**
     * Installed version name and code as strings, compared with the server's values; if the
     * package lookup fails they stay null, the comparison fails, and the update path is taken.
     */
    String verCode, version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView so the layout can extend
        // under the system bars on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            verCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        utilities = new Utilities(this);
        isLocationPermissionGranted();
    }

    /**
     * Returns whether location permission was already granted, but calls init() on every branch,
     * including right after the permission request, so the version check does not wait for the
     * dialog. When the user grants, onRequestPermissionsResult calls this again, which now takes
     * the granted branch and runs init() once more.
     */
    public boolean isLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                utilities.showLog("Check default-->", "Permission is granted");
                init();
                return true;
            } else {
                // Asks for three permissions under request code 1; onRequestPermissionsResult
                // looks only at the first one, fine location.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.INTERNET,
                                Manifest.permission.READ_PHONE_STATE}, 1);
                init();
                return false;
            }
        } else {
            init();
            utilities.showLog("Default granted-->", "Permission is granted");
            return true;
        }
    }

    public void init() {
        if (!utilities.isNetworkAvailable()) {
            utilities.noInternet(this);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            final RequestParams params = new RequestParams();
            params.put("request_for", "get_version");

            client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    utilities.showLog("param", "" + params.toString());
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    utilities.showLog("response", "" + response.toString());
                    try {
                        // A success value other than "1" leaves the user on this screen with a
                        // toast.
                        if (response.getString("success").equalsIgnoreCase("1")) {
                            String str_code = response.getString("version_code");
                            String str_name = response.getString("version_name");
                            // Both the version code and the name must match, case ignored; for
                            // example a local code "5" against a server code "6" opens the update
                            // flow.
                            if (str_code.equalsIgnoreCase(verCode) && str_name.equalsIgnoreCase(version)) {
                                // getpreferences returns "" for a missing key, so no stored
                                // user_id means the user is not logged in.
                                if (getpreferences("user_id").trim().length() == 0) {
                                    // Navigate only if the app is still marked open; otherwise
                                    // just close the splash.
                                    if (SFApplication.isopen) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // NEW_TASK with CLEAR_TASK empties the back stack,
                                                // so going back from Login does not return here.
                                                startActivity(new Intent(Splash.this, Login.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                finish();
                                            }
                                        }, 3000);
                                    } else {
                                        finish();
                                    }
                                } else {
                                    getuserstatus();
                                }
                            } else {
                                utilities.appupdate(Splash.this);
                            }
                        } else {
                            utilities.showToast("Poor internet connection! Please try again.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {

                    utilities.showLog("Failer", "" + response);
                    utilities.noInternet(Splash.this);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    utilities.showLog("Failer", "" + responseString);
                    utilities.noInternet(Splash.this);
                }
            });
        }
    }

    /**
     * Checks the stored user's account with the server; the result decides between DataLoad and
     * deactivation.
     */
    public void getuserstatus() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("request_for", "get_user_status");
        params.put("id", getpreferences("user_id"));

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                utilities.showLog("param", "" + params.toString());
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", "" + response.toString());
                try {
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // A status of "1" marks an active account; any other status is handled as
                        // deactivated.
                        if (response.getString("status").equalsIgnoreCase("1")) {
                            if (SFApplication.isopen) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(Splash.this, DataLoad.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                finish();
                            }
                        } else {
                            // Clearing user_id makes the next launch take the not-logged-in path
                            // to Login.
                            SavePreferences("user_id", "");
                            utilities.showTost("Your Account is Deactivated");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 3000);
                        }
                    } else {
                        utilities.showToast("Poor internet connection! Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                utilities.showLog("Failer", "" + response);
                utilities.noInternet(Splash.this);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                utilities.showLog("Failer", "" + responseString);
                utilities.noInternet(Splash.this);
            }
        });
    }

    /**
     * Reads from the private "pref" file, with "" as the default for missing keys.
     */
    private String getpreferences(String tag) {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        return prefs.getString(tag, "");
    }

    private void SavePreferences(String tag, String value) {
        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, value);
        // commit writes at once, so the cleared id is stored before the delayed finish runs.
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, which is ACCESS_FINE_LOCATION, the first
                // permission requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    utilities.showLog("granted", "yes");
                    isLocationPermissionGranted();
                } else {
                    utilities.showTost("You denied the pemissions");
                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultCode, Intent intent) {
        super.onActivityResult(requestcode, resultCode, intent);
        // A result for request code 1 reruns the version check; this runs separately from the
        // switch below.
        if (requestcode == 1) {
            init();
        }
        switch (requestcode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        utilities.showLog("", "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        utilities.showLog("", "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, back and menu report not handled here; together with the empty onBackPressed, the
        // back key cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isopen is true while the activity is resumed or paused and false only after onStop,
        // which is what the delayed navigation checks.
        SFApplication.isopen = true;
    }

    @Override
    protected void onStop() {
        SFApplication.isopen = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        SFApplication.isopen = true;
        super.onResume();
    }


}
