/*
 * Home screen with a category grid from Db.al_cat, a search entry, a bottom tab bar and the same
 * cart checkout footer as the distributor screen. On creation it asks the server for the service
 * status. If the service is closed, it shows a popup whose close buttons shut down the app's task.
 * Back needs two presses within 1.5 seconds to exit, tracked by the doubleBack flag and a delayed
 * reset. The footer is rebuilt from the local cart on every onResume, which also stores the total
 * quantity in the static count.
 */
package com.renbelio.renbelio.Main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Adap.Adptr_Home_Category;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.ExpandableHeightGridView;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {
    Utilities utils;
    ExpandableHeightGridView gvHome;
    Progress pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        utils = new Utilities(this);

//        Check SERVICE status
        getservice();

//        Load Category
        gvHome = (ExpandableHeightGridView) findViewById(R.id.gvCat);
        gvHome.setExpanded(true);

        // Categories come from the static list Db.al_cat; the grid shows whatever that list holds
        // when this screen is created.
        final Adptr_Home_Category adp = new Adptr_Home_Category(Home.this, Db.al_cat);

//        Load Animation
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_item_anim);
        // Items are delayed by 0.2 of the animation duration per column and per row.
        GridLayoutAnimationController animationController = new GridLayoutAnimationController(animation, .2f, .2f);
        gvHome.setLayoutAnimation(animationController);
        gvHome.setAdapter(adp);

        findViewById(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Search.class));
            }
        });

        findViewById(R.id.ivNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification icon opens the cart screen.
                startActivity(new Intent(Home.this, My_Cart.class));
            }
        });

//        Bottom Tab

        findViewById(R.id.llHome).setBackgroundColor(getResources().getColor(R.color.light_gray));
        ((ImageView) findViewById(R.id.ivHome)).setImageDrawable(getResources().getDrawable(R.drawable.nav_home_green));
        ((TextView) findViewById(R.id.tvHome)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tvHome)).setTextSize(13);

        // Home is already the current tab, so it gets highlight colours and no click listener; the
        // other tabs start their own screens.
        findViewById(R.id.llNearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Nearby.class));
            }
        });

        findViewById(R.id.llOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Orders.class));
            }
        });

        findViewById(R.id.llAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Account.class));
            }
        });
    }

    public void getservice() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // Only one query parameter; the response is read for success, status and description.
        params.put("request_for", "get_service_status");

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                pd = Progress.show(Home.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Not cancelable; it is closed by the success or failure callbacks.
                pd.setCancelable(false);
                utils.showLog("param", "" + params.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());
                pd.dismiss();
                try {
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // Status "1" means closed: the popup shows the server's description and
                        // blocks the app. Any other status, or a success other than "1", leaves
                        // the screen usable with no message.
                        if (response.getString("status").equalsIgnoreCase("1")) {
                            final Dialog d = utils.showdialog(R.layout.popup_service_close);
                            ((TextView) d.findViewById(R.id.tvText)).setText(response.getString("description"));
                            d.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                    // finishAffinity also closes the activities below this one in
                                    // the task that share its affinity, so the app leaves even
                                    // when Home is not the task root.
                                    finish();
                                    finishAffinity();
                                }
                            });
                            // The close icon does the same as the close text.
                            d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                    finish();
                                    finishAffinity();
                                }
                            });
                            d.show();

                        }
                    }
                } catch (JSONException e) {
                    // A missing key is only logged; no popup is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the app stays open, as if the service were running.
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
     * Writes to the private "pref" file; commit writes synchronously, and its boolean result is
     * ignored.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        // Returns "" when the key has never been saved.
        return sharedPreferences.getString(key, "");
    }

    /**
     * true means the next back press only warns; false means a press within the window exits.
     */
    Boolean doubleBack = true;

    @Override
    public void onBackPressed() {
        if (doubleBack) {
            utils.showTost("Please click back again to exit");
            Handler h = new Handler();
            // Re-arms the warning 1500 ms later. For example, presses at 0 s and 1.0 s exit, while
            // presses at 0 s and 2.0 s warn twice.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBack = true;
                }
            }, 1500);
            doubleBack = false;
        } else {
            // Second press inside the window: close the affinity stack, then let the default back
            // handling run.
            finish();
            finishAffinity();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        manageCheckoutFooter();
        super.onResume();
    }

    /**
     * Total cart quantity from the last manageCheckoutFooter call; separate from
     * Distributor.count.
     */
    public static int count = 0;

    public void manageCheckoutFooter() {
        count = 0;

        ArrayList<F_Product> al = utils.con.getcart_data();

        final LinearLayout llCheckout = findViewById(R.id.llCheckout);
        TextView tvItems = findViewById(R.id.tvItems);
        TextView tvAmount = findViewById(R.id.tvAmount);
        // Hidden first; it becomes visible when the slide-up animation starts, which happens only
        // if the cart has rows.
        llCheckout.setVisibility(View.GONE);
        if (al.size() > 0) {

            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }
            });
            llCheckout.startAnimation(animation);
            ((TextView) findViewById(R.id.tvCount)).setText("" + al.size());
//        set values
            tvItems.setText(Html.fromHtml("<b>" + al.size() + "</b> Items"));
            // tvCount and the items text show the number of cart rows, while count sums their
            // quantities.
            double amt = 0;
            for (int i = 0; i < al.size(); i++) {
                // Each row adds qty × selling price; for example, qty 3 at "20" adds 60.0.
                amt = amt + (al.get(i).getQty() * Double.parseDouble(al.get(i).getSelling_price()));
                count = count + al.get(i).getQty();
            }
            tvAmount.setText("\u20B9 " + amt);
        }

        // Attached on each resume, even when the footer is hidden.
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Home.this, My_Cart.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        utils.showLog("QTTTY", count + "*");
    }

}
