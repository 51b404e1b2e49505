/*
 * Shows the confirmation after checkout. On creation it calls placeOrder on the ConnectionDB held
 * by Utilities, then fills three labels from the Order_id, pay_type and pay_amt extras. A missing
 * extra shows up as the text "null".
 */
package com.renbelio.renbelio.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.Utilities;

public class Success extends AppCompatActivity {

    Utilities utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        utils = new Utilities(this);

//        the order is placed: empty the cart
        utils.con.placeOrder();

        ((TextView) findViewById(R.id.tvOrderId)).setText("Order ID : " + getIntent().getStringExtra("Order_id"));
        ((TextView) findViewById(R.id.tvPayType)).setText("Payment type : " + getIntent().getStringExtra("pay_type"));
        ((TextView) findViewById(R.id.tvAmount)).setText("Amount : \u20B9 " + getIntent().getStringExtra("pay_amt"));

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK removes every activity in the task before Home starts,
        // so back from Home leaves the app instead of returning to checkout. The Home button
        // reaches this same path.
        startActivity(new Intent(Success.this, Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
