/*
 * Checkout screen that turns the stored cart into a server order. onCreate loads the cart items,
 * shows their total quantity and the "total" amount passed in the Intent, fills the customer
 * fields from the "pref" SharedPreferences, and prepares the promo-code dialog and payment-type
 * spinner. After validation and a confirmation dialog, insertbooking posts the order header under
 * a random order id, retrying with a new id when the server answers "2". On "1" it starts
 * insertbooking_item, which posts one cart item per request and chains the next from each success
 * using the shared count index. After the last item it opens Success. The progress dialog pd is
 * created by insertbooking and dismissed wherever the chain stops.
 */
package com.renbelio.renbelio.Main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renbelio.renbelio.Adap.Adptr_Orderlist;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.ExpandableHeightGridView;
import com.renbelio.renbelio.Support.Progress;
import com.renbelio.renbelio.Support.Utilities;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_Summary extends AppCompatActivity {

    /**
     * Cart items, replaced in onCreate by the stored cart; item 0 supplies the order's dist_id and
     * item count supplies each item request.
     */
    ArrayList<F_Product> alitems = new ArrayList<>();
    ExpandableHeightGridView lvCategory;
    /**
     * Promo-code dialog built once in onCreate and reopened each time the promo link is tapped.
     */
    Dialog promoDialog;
    ListView lvPromocode;
    EditText etPromocode;
    TextView tvAmount,tvGrndAmt;
    Spinner spPaymentType;
    Progress pd;
    Utilities utils;
    /**
     * Id generated for the first order attempt; retries after a "2" answer use a local value and
     * leave this unchanged.
     */
    Integer randomNum = null;
    /**
     * Index of the next cart item to send; it is advanced before each request goes out, so on
     * success it equals the number of items already sent.
     */
    Integer count = 0;
    /**
     * Order amount parsed from the "total" extra; sent as total_amt and passed to Success as
     * pay_amt.
     */
    double sum = 0;
    /**
     * Sum of the cart quantities, shown on screen and sent as total_qty.
     */
    int totalqty=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);

        utils = new Utilities(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lvCategory = (ExpandableHeightGridView) findViewById(R.id.lvCategory);
        tvAmount = (TextView)findViewById(R.id.tvAmount);
        tvGrndAmt = (TextView)findViewById(R.id.tvGrndAmt);
        lvCategory.setExpanded(true);

        alitems = utils.con.getcart_data();
        for(int i=0;i<alitems.size();i++){
            totalqty += alitems.get(i).getQty();
        }
        ((TextView)findViewById(R.id.tvTotalQty)).setText("Qty ("+totalqty+")");

        Adptr_Orderlist adptr_orderlist = new Adptr_Orderlist(Order_Summary.this, alitems);
        lvCategory.setAdapter(adptr_orderlist);

        // The "total" extra must be a numeric string: null throws NullPointerException and other
        // text throws NumberFormatException. The double prints with a decimal point, for example
        // "₹ 250.0".
        sum = Double.parseDouble(getIntent().getStringExtra("total"));
        tvAmount.setText("₹ "+sum);
        tvGrndAmt.setText("₹ "+sum);

        ((TextView) findViewById(R.id.tvName)).setText(getpreferences("name"));
        ((TextView) findViewById(R.id.tvMobile)).setText(getpreferences("mo_no"));
        ((TextView) findViewById(R.id.tvAddress)).setText(getpreferences("address"));

//        promocode
        promoDialog = utils.showdialog(R.layout.activity_promocode);
        lvPromocode = (ListView) promoDialog.findViewById(R.id.lvPromocode);
        etPromocode = (EditText) promoDialog.findViewById(R.id.etPromocode);

        etPromocode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The Apply button and its divider are shown only while the trimmed code is
                // non-empty.
                promoDialog.findViewById(R.id.btnApply).setVisibility(etPromocode.getText().toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
                promoDialog.findViewById(R.id.view).setVisibility(etPromocode.getText().toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        promoDialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoDialog.dismiss();
            }
        });
        promoDialog.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPromocode.getText().toString() == null || etPromocode.getText().toString().length() == 0) {
                    utils.showTost("Please Enter Promocode");
                }
            }
        });
        findViewById(R.id.tvPromocode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoDialog.show();
            }
        });

//        payment type
        spPaymentType = (Spinner) findViewById(R.id.spPaymentType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.payment, R.layout.item_place_list);
        adapter.setDropDownViewResource(R.layout.item_place_list);
        spPaymentType.setAdapter(adapter);
        // Preselects position 1; the save handler treats position 0 as "no payment type chosen".
        spPaymentType.setSelection(1);

        findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Order_Summary.this,Terms.class));
            }
        });

        final CheckBox cb = (CheckBox) findViewById(R.id.cbTerms);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: payment type first, then the terms checkbox, and only then
                // the confirmation dialog.
                if (spPaymentType.getSelectedItemPosition() == 0) {
                    utils.showTost("Please select payment type");
                } else if(!cb.isChecked()){
                    utils.showTost("Please accept terms & conditions");
                } else{
                    new AlertDialog.Builder(Order_Summary.this).setMessage("Sure you want to confirm this order?").
                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Random id from 0 to 99999999 inclusive, sent as its decimal
                                    // string.
                                    randomNum = Order_Summary.randInt(0, 99999999);
                                    utils.showLog("randomNum",""+randomNum);
                                    insertbooking(""+randomNum);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

    }

    /**
     * Sends a GET to Db.ip with the order header: the candidate id, the user_id preference, status
     * and payment_status "0", the amount, the payment type, the first item's dist_id and the total
     * quantity. An empty cart makes alitems.get(0) throw IndexOutOfBoundsException.
     */
    public void insertbooking(final String order_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "insert_order");
        requestParams.put("order_id", order_id);
        requestParams.put("user_id",getpreferences("user_id"));
        requestParams.put("status", "0");
        requestParams.put("total_amt", ""+sum);
        requestParams.put("payment_status", "0");
        requestParams.put("payment_type", spPaymentType.getSelectedItem().toString());
        requestParams.put("dist_id", ""+alitems.get(0).getDist_id());
        requestParams.put("total_qty", totalqty);

        client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pd = Progress.show(Order_Summary.this, "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // pd is created on every attempt; a "2" retry dismisses the old one before calling
                // back in, and on "1" it stays up through the whole item chain.
                pd.setCancelable(false);
                utils.showLog("param", "" + requestParams.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());
                try {
                    // "1" means the header was stored, and the items are sent under the order_id
                    // the server returns. "2" means the id was refused, so a new random id is
                    // tried. Any other value stops with a toast.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        insertbooking_item(response.getString("order_id"));
                    } else if(response.getString("success").equalsIgnoreCase("2")){
                        pd.dismiss();
                        Integer r = Order_Summary.randInt(0,99999999);
                        utils.showLog("randomNum",""+r);
                        insertbooking(""+r);
                    } else{
                        pd.dismiss();
                        utils.showTost("Failed!!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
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
     * Sends the cart item at index count, then increments count. With 3 items: the first call
     * sends index 0 and count becomes 1; its success sees 1 != 3 and sends index 1, count 2; then
     * index 2, count 3, which equals the size and opens Success.
     */
    public void insertbooking_item(final String order_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("request_for", "insert_order_items");
        requestParams.put("order_id", order_id);
        requestParams.put("cat_id", alitems.get(count).getCat_id());
        requestParams.put("dist_id", alitems.get(count).getDist_id());
        requestParams.put("prod_id", alitems.get(count).getId());
        requestParams.put("prod_name", alitems.get(count).getName());
        requestParams.put("prod_perPrice", alitems.get(count).getSelling_price());
        requestParams.put("prod_qty", alitems.get(count).getQty());
        requestParams.put("prod_totalPrice", alitems.get(count).getTotal_price());
        requestParams.put("prod_unit", alitems.get(count).getUnit());
        count += 1;

        client.get(getApplicationContext(), Db.ip, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                utils.showLog("param", "" + requestParams.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                utils.showLog("response", "" + response.toString());
                try {
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // count equal to the cart size means every item has been stored; finishing
                        // keeps Back from returning to this screen.
                        if(count == alitems.size()){
                            pd.dismiss();
                            startActivity(new Intent(Order_Summary.this,Success.class).
                                    putExtra("Order_id",""+order_id).
                                    putExtra("pay_type",spPaymentType.getSelectedItem().toString()).
                                    putExtra("pay_amt",""+sum));
                            finish();
                        } else{
                            // Each next request uses the order_id returned by the previous item
                            // response.
                            insertbooking_item(response.getString("order_id"));
                        }
                    } else{
                        // A non-"1" answer ends the chain; items already sent are not retried or
                        // removed.
                        pd.dismiss();
                        utils.showTost("Failed!!");
                    }
                } catch (JSONException e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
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
     * Returns a value in [min, max] inclusive, so max - min + 1 must be positive; for 0..99999999
     * the bound is 100000000. A new Random is created on each call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Reads a string from the private "pref" file, returning "" when the key is absent.
     */
    private String getpreferences(String key) {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the preference is saved.
        editor.commit();
    }

}
