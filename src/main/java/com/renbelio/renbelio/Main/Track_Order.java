/*
 * Shows one order's id, order date, status and optional details, all taken from Intent extras; the
 * back button only finishes the activity. The status extra is turned into a word, and it also
 * decides which optional lines are visible. The delivery date shows only for "2", and the cancel
 * reason shows for anything other than "0", "1" or "2".
 */
package com.renbelio.renbelio.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renbelio.renbelio.R;

public class Track_Order extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The status extra must be present, because equalsIgnoreCase is called on it; a missing
        // extra throws NullPointerException.
        String status = getIntent().getStringExtra("status");
        String text;
        if (status.equalsIgnoreCase("0")) {
            text = "Pending";
        } else if (status.equalsIgnoreCase("1")) {
            text = "Accepted";
        } else if (status.equalsIgnoreCase("2")) {
            text = "Delivered";
        } else {
            // Any other value, for example "3" or "5", falls through to Cancelled, which also
            // makes the reason line visible.
            text = "Cancelled";
        }
        ((TextView) findViewById(R.id.tvOrderId)).setText("Order ID : " + getIntent().getStringExtra("o_id"));
        ((TextView) findViewById(R.id.tvOrderDate)).setText("Ordered on : " + getIntent().getStringExtra("o_date"));
        ((TextView) findViewById(R.id.tvStatus)).setText("Status : " + text);
        ((TextView) findViewById(R.id.tvDeliveryDate)).setText("Delivery date : " + getIntent().getStringExtra("d_date"));
        ((TextView) findViewById(R.id.tvReason)).setText("Cancel reason : " + getIntent().getStringExtra("can_reason"));
        findViewById(R.id.tvDeliveryDate).setVisibility(status.equalsIgnoreCase("2") ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvReason).setVisibility(text.equals("Cancelled") ? View.VISIBLE : View.GONE);
    }
}
