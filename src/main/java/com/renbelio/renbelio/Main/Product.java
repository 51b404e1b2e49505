/*
 * Lists one distributor's products in one category as an animated grid, using the c_id, id and
 * name extras from the launching intent. Each resume checks the network and, if it is up,
 * re-requests the list with request_for=get_product. Each parsed product has its quantity seeded
 * from the matching local cart row, so the grid reflects what is already in the cart. The checkout
 * footer is recomputed from the cart on each resume. If the cart is not empty, leaving by the back
 * arrow or the system back key first asks for confirmation and calls utilities.con.placeOrder()
 * before finishing.
 */
package com.renbelio.renbelio.Main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Adap.Adptr_Product;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends AppCompatActivity {
    /**
     * Cleared and rebuilt on each successful reply whose success flag is "1".
     */
    ArrayList<F_Product> products = new ArrayList<>();
    GridView gvProduct;
    /**
     * Starts at 0 and becomes 1 after the first adapter is set, so the grid entrance animation
     * plays only on the first load of this activity instance.
     */
    int animationShown = 0;
    Utilities utilities;
    Progress pd;
    /**
     * Static total of cart quantities, reset and recomputed by manageCheckoutFooter.
     */
    public static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        utilities = new Utilities(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is shown only when the local cart has at least one row;
                // otherwise the screen closes straight away.
                if (utilities.con.getcart_data().size()>0) {
                    new AlertDialog.Builder(Product.this)
                            .setMessage("Sure you want to change distributor? It will clear your cart.")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming runs placeOrder on the cart store before closing;
                                    // "No" just dismisses the dialog and stays on this screen.
                                    utilities.con.placeOrder();

                                    finish();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else {
                    finish();
                }
            }
        });

        // This second back control finishes directly, without the cart check the back arrow
        // performs.
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("name"));

        // The grid is filled later by getdata, which onResume calls, rather than here.
        gvProduct = (GridView) findViewById(R.id.gvProduct);
    }

    public void getdata() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("request_for", "get_product");

        // Both ids come from the launching intent; the distributor's id travels under the extra
        // "id".
        params.put("cat_id", getIntent().getStringExtra("c_id"));
        params.put("dist_id", getIntent().getStringExtra("id"));

        client.get(getApplicationContext(), Db.ip, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                pd = Progress.show(Product.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setCancelable(false);
                pd.show();
                utilities.showLog("param", "" + params.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utilities.showLog("response", response.toString() + "");
                pd.dismiss();
                try {
                    // When success is not "1", only the no-data view is shown; the products list
                    // and the grid keep whatever the previous load left in them.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        products.clear();
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                        JSONObject productObject;
                        // Uses the same numbered-key scheme as the orders reply: keys "1" to
                        // length-1 sit beside the "success" flag.
                        for (int i = 1; i < response.length(); i++) {
                            productObject = response.getJSONObject(i + "");
                            F_Product product = new F_Product();

                            product.setId(productObject.getString("id"));
                            product.setCat_id(productObject.getString("cat_id"));
                            product.setDist_id(productObject.getString("dist_id"));
                            product.setName(productObject.getString("name"));
                            // Android's org.json getString returns the text "null" for a JSON
                            // null, so both price fields fall back to "0.0", one via isNull and
                            // one via that string.
                            product.setMrp(productObject.isNull("mrp") ? "0.0" : productObject.getString("mrp"));
                            product.setSelling_price(productObject.getString("selling_price").equalsIgnoreCase("null") ? "0.0" : productObject.getString("selling_price"));
                            product.setOffers(productObject.getString("offers"));
                            product.setPack(productObject.getString("pack"));
                            // "unit" is optional; a missing key yields an empty string instead of
                            // an exception.
                            product.setUnit(productObject.has("unit") ? productObject.getString("unit") : "");
                            product.setDescription(productObject.getString("description"));
                            product.setImage(productObject.getString("image"));
                            product.setOffer_enable(productObject.getString("offer_enable"));
                            product.setOffer_desc(productObject.getString("offer_desc"));
                            product.setOffer_type(productObject.getString("offer_type"));
                            product.setOffer_discount(productObject.getString("offer_discount"));
                            product.setCreated(productObject.getString("created"));

                            // Takes the quantity from the cart row with the same id, or 0 when the
                            // product is not in the cart.
                            F_Product f_product = utilities.con.getCheckedItem(product.getId());
                            product.setQty(f_product != null ? f_product.getQty() : 0);

                            products.add(product);
                        }

                        Adptr_Product adapter = new Adptr_Product(Product.this, products);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_item_anim);
                        // Adds a delay of 0.2 of the animation duration between columns and
                        // between rows, so cells animate in one after another.
                        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
                        // A null controller on later reloads stops the grid from animating again
                        // each time the screen resumes.
                        gvProduct.setLayoutAnimation(animationShown == 0 ? controller : null);
                        animationShown = 1;
                        gvProduct.setAdapter(adapter);

                    } else {
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the grid and the no-data view keep their
                    // previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pd.dismiss();
                utilities.showLog("Failer", "" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                utilities.showLog("Failer", "" + responseString);
            }
        });
    }

    @Override
    protected void onResume() {
        // Without a network the fetch is skipped, but the footer below is still rebuilt from the
        // local cart.
        if (!utilities.isNetworkAvailable()) {
            utilities.noInternet(this);
        } else {
            getdata();
        }
        manageCheckoutFooter();
        super.onResume();
    }

    /**
     * Works like the Orders footer: row count shown in bold, and amount = sum of qty × parsed
     * selling price. Here the footer slides up on every resume while the cart has rows, and a
     * non-numeric selling price makes parseDouble throw.
     */
    public void manageCheckoutFooter() {
        count = 0;
        final ArrayList<F_Product> items = utilities.con.getcart_data();
        final LinearLayout llCheckout = (LinearLayout) findViewById(R.id.llCheckout);
        TextView tvItems = (TextView) findViewById(R.id.tvItems);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        llCheckout.setVisibility(View.GONE);

        double totalprice = 0;
        if (items.size() > 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            // All three callbacks set the footer VISIBLE, so it ends up shown however the
            // animation runs.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    llCheckout.setVisibility(View.VISIBLE);
                }
            });
            llCheckout.startAnimation(animation);
            tvItems.setText(Html.fromHtml("<b>" + items.size() + "</b> Items"));

            for (int i = 0; i < items.size(); i++) {
                totalprice = totalprice + (items.get(i).getQty() * Double.parseDouble(items.get(i).getSelling_price()));
                count = count + items.get(i).getQty();
            }
            tvAmount.setText("\u20B9" + " " + totalprice);
        }
        findViewById(R.id.tvCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart with CLEAR_TOP and CLEAR_TASK flags and, unlike Orders, passes no
                // total extra.
                startActivity(new Intent(Product.this, My_Cart.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        utilities.showLog("QTTTY", count + "*");
    }

    /**
     * Replaces the default back behaviour with the same cart check as the back arrow; super is
     * never called, and the activity is closed with finish().
     */
    @Override
    public void onBackPressed() {
        if (utilities.con.getcart_data().size()>0) {
            new AlertDialog.Builder(Product.this)
                    .setMessage("Sure you want to change distributor? It will clear your cart.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            utilities.con.placeOrder();

                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }else {
            finish();
        }
    }
}
