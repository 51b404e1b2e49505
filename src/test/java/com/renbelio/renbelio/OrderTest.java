/*
 * Tests for placing, listing, cancelling and viewing orders against the fake backend's orders and
 * orderItems lists. summary logs in, fills the cart with two products and opens Order_Summary.
 * order adds order rows straight to the backend, and tab and rows find each Frg_Order list inside
 * Orders by its position argument. The tests cover the confirmation dialog, the loading dialog
 * that stays up while lines are stored, the retry when an order id is taken, and payment and terms
 * validation. They also cover the promo popup, the split into new and completed orders,
 * cancelling, and the detail, call and track screens.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbelio.renbelio.Frame.F_Booking;
import com.renbelio.renbelio.Main.Order_Detail;
import com.renbelio.renbelio.Main.Order_Summary;
import com.renbelio.renbelio.Main.Orders;
import com.renbelio.renbelio.Main.Success;
import com.renbelio.renbelio.Main.Track_Order;
import com.renbelio.renbelio.SubMain.Frg_Order;
import com.renbelio.renbelio.Support.Progress;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

    /**
     * Quantities 2 and 1 give a total quantity of 3; the total extra "234.0" is a string and is
     * sent on as total_amt.
     */
    Order_Summary summary() throws Exception {
        loggedIn();
        cart().addRemoveData(product("2", 2));
        cart().addRemoveData(product("3", 1));
        return open(intent(Order_Summary.class).putExtra("total", "234.0"));
    }

    @Test
    public void placesTheOrderWithEveryLineAndShowsSuccess() throws Exception {
        Order_Summary screen = summary();
        assertEquals("Qty (3)", text(screen, R.id.tvTotalQty));
        AdapterView<?> lines = (AdapterView<?>) screen.findViewById(R.id.lvCategory);
        // The first line's tvNumber text must carry exactly one StyleSpan, so it is built as
        // styled text.
        CharSequence times = ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tvNumber)).getText();
        assertEquals(1, ((Spanned) times).getSpans(0, times.length(), StyleSpan.class).length);
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(true);
        screen.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the loading dialog stays until every line is stored
        for (int i = 0; i < 500 && backend.orderItems.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = dialog();
            assertFalse(backend.orderItems.size() < 2 && shown instanceof Progress && !shown.isShowing());
            Thread.sleep(5);
        }
        until(() -> Start.top() instanceof Success);
        // The first backend order is the one just placed; its fields come from the cart, the
        // logged-in user and the summary screen.
        Map<String, String> order = backend.orders.get(0);
        assertEquals("3", order.get("total_qty"));
        assertEquals("1", order.get("user_id"));
        assertEquals("1", order.get("dist_id"));
        assertEquals("Cash on Delivery", order.get("payment_type"));
        assertEquals("234.0", order.get("total_amt"));
        assertEquals(2, backend.orderItems.size());
        assertEquals("2", backend.orderItems.get(0).get("prod_id"));
        assertEquals("2", backend.orderItems.get(0).get("prod_qty"));
        assertEquals("3", backend.orderItems.get(1).get("prod_id"));
        // Every line must carry the order id that the order itself was stored under.
        assertEquals(order.get("order_id"), backend.orderItems.get(1).get("order_id"));
        assertEquals("Order ID : " + order.get("order_id"), text(Start.top(), R.id.tvOrderId));
        // A successful order empties the cart.
        assertTrue(cart().getcart_data().isEmpty());
    }

    @Test
    public void aTakenOrderIdIsReplacedAndTheNewOneShown() throws Exception {
        Order_Summary screen = summary();
        // Order 101 already exists, so insertbooking with "101" must choose another id; the placed
        // order is then the second backend row.
        order("101", "0");
        screen.insertbooking("101");
        until(() -> Start.top() instanceof Success);
        String placed = backend.orders.get(1).get("order_id");
        assertNotEquals("101", placed);
        assertEquals("Order ID : " + placed, text(Start.top(), R.id.tvOrderId));
        // No Progress dialog may still be showing once Success opens.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof Progress && shown.isShowing());
        }
    }

    @Test
    public void needsAPaymentTypeAndTheTerms() throws Exception {
        Order_Summary screen = summary();
        ((Spinner) screen.findViewById(R.id.spPaymentType)).setSelection(0);
        screen.findViewById(R.id.btnSave).performClick();
        untilToast("Please select payment type");
        ((Spinner) screen.findViewById(R.id.spPaymentType)).setSelection(1);
        screen.findViewById(R.id.btnSave).performClick();
        untilToast("Please accept terms & conditions");
        // Neither refused attempt may send an order.
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void clearingThePromoCodeHidesApply() throws Exception {
        summary().findViewById(R.id.tvPromocode).performClick();
        Dialog promo = dialog();
        ((TextView) promo.findViewById(R.id.etPromocode)).setText("SAVE10");
        assertEquals(View.VISIBLE, promo.findViewById(R.id.btnApply).getVisibility());
        ((TextView) promo.findViewById(R.id.etPromocode)).setText("  ");
        assertEquals(View.GONE, promo.findViewById(R.id.btnApply).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.view).getVisibility());
    }

    /**
     * Adds an order for user 1 and distributor 1 with the given id and status, and returns the
     * live map so tests can see later changes made by the backend; the row id is the next 1-based
     * index, worked out inside the lock.
     */
    Map<String, String> order(String orderId, String status) {
        Map<String, String> o = row("order_id", orderId, "user_id", "1", "status", status, "total_amt", "180.0",
                "payment_status", "0", "payment_type", "Cash on Delivery", "dist_id", "1", "total_qty", "1",
                "created", "2026-12-01 10:00", "delivery_date", "", "cancel_reason", "");
        synchronized (backend) {
            o.put("id", "" + (backend.orders.size() + 1));
            backend.orders.add(o);
        }
        return o;
    }

    /**
     * Orders holds one Frg_Order per tab, told apart by its position argument; only a fragment
     * whose view exists is used, and null means that tab is not built yet.
     */
    ListView tab(Orders screen, int position) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof Frg_Order && f.getArguments().getInt("position") == position && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.lvOrder);
            }
        }
        return null;
    }

    /**
     * Gives -1 while the tab or its adapter is missing, so polling does not confuse "not loaded"
     * with an empty list.
     */
    int rows(Orders screen, int position) {
        ListView list = tab(screen, position);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void ordersSplitIntoNewAndCompleted() throws Exception {
        loggedIn();
        order("101", "0");
        order("102", "1");
        order("103", "2");
        order("104", "4");
        Orders screen = open(intent(Orders.class));
        // Statuses 0 and 1 land in tab 0, and statuses 2 and 4 land in tab 1.
        until(() -> rows(screen, 0) == 2 && rows(screen, 1) == 2);
        F_Booking first = (F_Booking) tab(screen, 0).getAdapter().getItem(0);
        assertEquals("101", first.getOrder_id());
        // The listed booking carries the distributor and user names that the backend joins from
        // ids 1.
        assertEquals("Shree Grocers", first.getD_name());
        assertEquals("Asha Patel", first.getName());
    }

    @Test
    public void cancellingMovesAnOrderToCompleted() throws Exception {
        loggedIn();
        Map<String, String> pending = order("101", "0");
        order("103", "2");
        Orders screen = open(intent(Orders.class));
        until(() -> rows(screen, 0) == 1 && rows(screen, 1) == 1);
        ListView list = tab(screen, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        row.findViewById(R.id.tvCancel).performClick();
        // An empty reason is refused with a toast, and the dialog stays open for a retry.
        dialog().findViewById(R.id.btnOk).performClick();
        untilToast("Please Enter Reason");
        ((TextView) dialog().findViewById(R.id.etReason)).setText("Ordered twice");
        dialog().findViewById(R.id.btnOk).performClick();
        untilToast("Order cancelled successfully");
        // Cancelling sets status 3 and stores the reason on the backend row, which moves the order
        // from tab 0 to tab 1 (0 and 2 rows).
        assertEquals("3", pending.get("status"));
        assertEquals("Ordered twice", pending.get("cancel_reason"));
        until(() -> rows(screen, 0) == 0 && rows(screen, 1) == 2);
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        // The summary is opened before the error page is set, so its own setup loads normally and
        // it is used at the end.
        Order_Summary summary = summary();
        order("101", "0");
        Orders screen = open(intent(Orders.class));
        until(() -> rows(screen, 0) == 1);
        errorPage();
        ListView list = tab(screen, 0);
        // From here on every request gets the error page; the cancel, the Orders list,
        // Order_Detail and placing an order must each close their loading dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvCancel).performClick();
        ((TextView) dialog().findViewById(R.id.etReason)).setText("Ordered twice");
        dialog().findViewById(R.id.btnOk).performClick();
        untilLoaded();
        open(intent(Orders.class));
        untilLoaded();
        F_Booking booking = new F_Booking();
        booking.setOrder_id("101");
        booking.setStatus("0");
        open(intent(Order_Detail.class).putExtra("model", booking));
        untilLoaded();
        ((CheckBox) summary.findViewById(R.id.cbTerms)).setChecked(true);
        summary.findViewById(R.id.btnSave).performClick();
        yes();
        untilLoaded();
    }

    @Test
    public void detailListsTheLinesCallsAndTracks() throws Exception {
        loggedIn();
        order("101", "0");
        // Each entry is prod id, name, unit price and quantity; the line total is price ×
        // quantity, e.g. 90 × 2 = 180.
        String[][] lines = {{"2", "Toor Dal", "90", "2"}, {"3", "Fresh Milk", "54", "1"}};
        for (String[] l : lines) {
            synchronized (backend) {
                backend.orderItems.add(row("order_id", "101", "prod_id", l[0], "cat_id", "1", "dist_id", "1", "prod_name", l[1],
                        "prod_perPrice", l[2], "prod_qty", l[3], "prod_totalPrice", "" + Integer.parseInt(l[2]) * Integer.parseInt(l[3]),
                        "prod_unit", "kg"));
            }
        }
        F_Booking booking = new F_Booking();
        booking.setOrder_id("101");
        booking.setStatus("0");
        booking.setCreated("2026-12-01 10:00");
        booking.setDelivery_date("");
        booking.setCancel_reason("");
        booking.setD_name("Shree Grocers");
        booking.setD_mo_no("9825011111");
        booking.setGrnd_amt("234.0");
        Order_Detail detail = open(intent(Order_Detail.class).putExtra("model", booking));
        // The total quantity 2 + 1 = 3 appears once the lines have loaded.
        until(() -> "Qty (3)".equals(text(detail, R.id.tvTotalQty)));
        assertEquals(2, count(detail, R.id.lvCategory));
        assertEquals("Order ID : 101", text(detail, R.id.tvBookId));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.tvDCall).performClick();
        // sent finds the intent that was started with ACTION_CALL; its data is "tel:" plus the
        // distributor's mobile number.
        Intent call = sent(Intent.ACTION_CALL);
        assertNotNull(call);
        assertEquals("tel:9825011111", call.getDataString());

        detail.findViewById(R.id.tvTrack).performClick();
        until(() -> Start.top() instanceof Track_Order);
        assertEquals("Order ID : 101", text(Start.top(), R.id.tvOrderId));
        // Status 0 is shown as Pending, and an empty cancel reason hides tvReason.
        assertEquals("Status : Pending", text(Start.top(), R.id.tvStatus));
        assertEquals(View.GONE, Start.top().findViewById(R.id.tvReason).getVisibility());
    }
}
