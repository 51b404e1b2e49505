/*
 * Collects the small helpers that screens share: logging, short and long toasts, a connectivity
 * check, blocking dialogs for no network and for a required update, a custom-layout dialog, and a
 * permission check. Building an instance also creates a ConnectionDB for the user_id saved in the
 * private "pref" preferences, or for "" when none is saved. Each Utilities instance therefore
 * carries its own ConnectionDB in con, through which screens such as Success reach the cart.
 */
package com.renbelio.renbelio.Support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.renbelio.renbelio.Data.ConnectionDB;

public class Utilities {

    Context context;
    public ConnectionDB con;

    public Utilities(Context context) {
        this.context = context;
        con = new ConnectionDB(context, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("user_id", ""));
    }

    public void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToast, but the message stays on screen for Toast.LENGTH_LONG.
     */
    public void showTost(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active. A network that exists but is
        // not yet connected also counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The dialog can't be dismissed with back or an outside touch. OK is the only way out, and it
     * finishes the activity passed in.
     */
    public void noInternet(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("No internet connection. Please check your network and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public void appupdate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("A new version of RenbeLio is available. Please update the app.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this app's own package name, then finishes
                        // the activity, so the user can't continue past this dialog on the current
                        // screen.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Returns the dialog without showing it, so the caller can look up views in the layout and
     * then call show().
     */
    public Dialog showdialog(int layout) {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        return d;
    }

    /**
     * Returns true only when every listed permission is granted. With no permissions passed, the
     * loop never runs and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
