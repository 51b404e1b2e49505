package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.renbelio.renbelio.Data.ConnectionDB;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.Main.My_Cart;
import com.renbelio.renbelio.Main.Order_Summary;
import com.renbelio.renbelio.Main.Profile;

import org.junit.Test;

public class CartTest extends AppTest {

    /**
     * Builds a fresh row for the position with no convertView, so its buttons act on that
     * position's current cart line.
     */
    View line(My_Cart screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lvCategory);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsChangesAndProceedsToTheSummary() throws Exception {
        loggedIn();
        cart().addRemoveData(product("2", 2));
        cart().addRemoveData(product("3", 1));
        My_Cart screen = open(intent(My_Cart.class));
        assertEquals(2, count(screen, R.id.lvCategory));
        // 234 is product 2 at 2 units plus product 3 at 1 unit. The add below raises the total by
        // 90 to 324, so each unit of product 2 counts 90.
        assertEquals("₹ 234.0", text(screen, R.id.tvAmount));
        line(screen, 0).findViewById(R.id.ivAdd).performClick();
        assertEquals(3, cart().getcart_data("2").get(0).getQty());
        assertEquals("₹ 324.0", text(screen, R.id.tvAmount));
        line(screen, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals("₹ 234.0", text(screen, R.id.tvAmount));
        line(screen, 1).findViewById(R.id.ivDelete).performClick();
        // Deleting a line asks for confirmation first; yes accepts it and lets the looper run.
        yes();
        assertEquals(1, cart().getcart_data().size());
        assertEquals("1 Items", text(screen, R.id.tvItems));

        screen.findViewById(R.id.tvCheckout).performClick();
        until(() -> Start.top() instanceof Order_Summary);
        // Only product 2 at 2 units remains after the delete, so the summary receives 2 × 90 as
        // "180.0".
        assertEquals("180.0", Start.top().getIntent().getStringExtra("total"));
    }

    @Test
    public void aLineWithoutImageShowsNoneInAReusedRow() throws Exception {
        loggedIn();
        cart().addRemoveData(product("2", 1));
        F_Product plain = product("3", 1);
        // The string "null" stands for a product without an image, which is what the reused row
        // must show as no drawable.
        plain.setImage("null");
        cart().addRemoveData(plain);
        My_Cart screen = open(intent(My_Cart.class));
        reusedRowShowsNoImage((ListView) screen.findViewById(R.id.lvCategory), R.id.ivCat, 0, 1);
    }

    @Test
    public void proceedWithoutAddressOpensProfile() throws Exception {
        loggedIn();
        // Clears only the address, so checkout sees a logged-in user with no address and routes to
        // Profile.
        prefs().edit().putString("address", "").commit();
        cart().addRemoveData(product("2", 1));
        My_Cart screen = open(intent(My_Cart.class));
        screen.findViewById(R.id.tvCheckout).performClick();
        until(() -> Start.top() instanceof Profile);
    }

    @Test
    public void sameProductUpdatesItsLineAndPlaceOrderEmpties() {
        ConnectionDB db = new ConnectionDB(app, "1");
        db.addRemoveData(product("2", 1));
        // A second add of the same product replaces its quantity rather than adding a line or
        // summing, which is why there are 2 lines and qty 3 below.
        db.addRemoveData(product("2", 3));
        db.addRemoveData(product("1", 1));
        assertEquals(2, db.getcart_data().size());
        assertEquals(3, db.getCheckedItem("2").getQty());
        assertEquals("3", db.getPackQty("2"));
        // a product on offer is kept at its offer price, and so is its line's total
        assertEquals(backend.products.get(0).get("offer_discount"), db.getCheckedItem("1").getSelling_price());
        assertEquals("100", db.getCheckedItem("1").getTotal_price());
        // uncheckItem returns 1 here. The line stays in the store with qty 0 rather than being
        // removed.
        assertEquals(1, db.uncheckItem("2"));
        assertEquals(0, db.getCheckedItem("2").getQty());
        // Placing the order leaves the cart empty for this user id.
        db.placeOrder();
        assertTrue(db.getcart_data().isEmpty());
    }
}
