/*
 * Tests for the product grid and the product detail screen. products opens distributor 1 in
 * category 1 and waits for its two products, item builds a fresh row view for a grid position, and
 * qty reads the quantity of a product in the cart. The tests cover adding more and less, and the
 * rule that the cart holds products of one distributor only, with a clear dialog. They also check
 * the back prompt when the cart is not empty, a missing mrp shown as zero, images in reused rows
 * and the loading dialog after an error page.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.Main.Product;
import com.renbelio.renbelio.Main.Product_Detail;

import java.util.ArrayList;

import org.junit.Test;

public class ProductTest extends AppTest {

    Product products() throws Exception {
        Product screen = open(intent(Product.class).putExtra("id", "1").putExtra("c_id", "1").putExtra("name", "Shree Grocers"));
        until(() -> count(screen, R.id.gvProduct) == 2);
        return screen;
    }

    View item(Product screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.gvProduct);
        // A null convertView gives a new row each call; a test keeps the returned view and clicks
        // its controls, whose listeners change the cart.
        return grid.getAdapter().getView(position, null, grid);
    }

    int qty(String id) {
        ArrayList<F_Product> lines = cart().getcart_data(id);
        // Returns 0 when the product has no line in the cart.
        return lines.isEmpty() ? 0 : lines.get(0).getQty();
    }

    @Test
    public void addMoreLessAndViewOffer() throws Exception {
        loggedIn();
        Product screen = products();
        View rice = item(screen, 0);
        assertEquals("Basmati Rice", ((TextView) rice.findViewById(R.id.tvName)).getText().toString());
        // llAdd adds the first unit; ivAdd and ivRemove then change the quantity one at a time.
        rice.findViewById(R.id.llAdd).performClick();
        assertEquals(1, qty("1"));
        rice.findViewById(R.id.ivAdd).performClick();
        assertEquals(2, qty("1"));
        // Two units give 200.0, so each unit counts as 100.0 toward the amount.
        assertEquals("₹ 200.0", text(screen, R.id.tvAmount));
        rice.findViewById(R.id.ivRemove).performClick();
        assertEquals(1, qty("1"));
        // Removing the last unit drops the whole line rather than leaving a quantity of 0.
        rice.findViewById(R.id.ivRemove).performClick();
        assertTrue(cart().getcart_data().isEmpty());

        rice.findViewById(R.id.tvViewOffer).performClick();
        assertEquals(backend.products.get(0).get("offer_desc"),
                ((TextView) dialog().findViewById(R.id.tvDesc)).getText().toString());
    }

    @Test
    public void cartHoldsOneDistributorAndLeavingAsksFirst() throws Exception {
        loggedIn();
        // The cart already holds product 4, and the add below is blocked until the clear dialog is
        // answered.
        cart().addRemoveData(product("4", 1));
        Product screen = products();
        item(screen, 1).findViewById(R.id.llAdd).performClick();
        assertEquals(0, qty("2"));
        dialog().findViewById(R.id.tvClear).performClick();
        assertTrue(cart().getcart_data().isEmpty());
        // After clearing, the grid must again show both products before the next add.
        until(() -> count(screen, R.id.gvProduct) == 2);
        item(screen, 1).findViewById(R.id.llAdd).performClick();
        assertEquals(1, qty("2"));

        // Leaving with items in the cart asks first; yes() confirms, which empties the cart and
        // finishes the screen.
        screen.findViewById(R.id.back).performClick();
        yes();
        assertTrue(cart().getcart_data().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aProductWithoutMrpIsListedAtZero() throws Exception {
        backend.products.get(1).put("mrp", null);
        Product screen = products();
        // A null mrp is shown as "₹ 0.0" rather than failing.
        assertEquals("₹ 0.0", ((TextView) item(screen, 1).findViewById(R.id.tvMRP)).getText().toString());
    }

    @Test
    public void aProductWithoutImageShowsNoneInAReusedRow() throws Exception {
        backend.products.get(1).put("image", "null");
        Product screen = products();
        reusedRowShowsNoImage((GridView) screen.findViewById(R.id.gvProduct), R.id.ivCat, 0, 1);
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        errorPage();
        open(intent(Product.class).putExtra("id", "1").putExtra("c_id", "1").putExtra("name", "Shree Grocers"));
        untilLoaded();
    }

    @Test
    public void detailAddsMoreAndLess() throws Exception {
        loggedIn();
        // The model is product 3 with quantity 0, so the screen starts with nothing in the cart.
        Product_Detail detail = open(intent(Product_Detail.class).putExtra("model", product("3", 0)));
        assertEquals("Fresh Milk", text(detail, R.id.tvTitle));
        detail.findViewById(R.id.llAdd).performClick();
        assertEquals(1, qty("3"));
        detail.findViewById(R.id.ivAdd).performClick();
        assertEquals("2", text(detail, R.id.tvCount));
        assertEquals(2, qty("3"));
        detail.findViewById(R.id.ivRemove).performClick();
        assertEquals("1", text(detail, R.id.tvCount));
        assertEquals(1, qty("3"));
    }

    @Test
    public void detailOfAnotherDistributorClearsTheCartFirst() throws Exception {
        loggedIn();
        cart().addRemoveData(product("4", 1));
        Product_Detail detail = open(intent(Product_Detail.class).putExtra("model", product("3", 0)));
        detail.findViewById(R.id.llAdd).performClick();
        // The add is held because the cart holds another product; after clearing, a new
        // Product_Detail screen replaces this one.
        assertEquals(0, qty("3"));
        dialog().findViewById(R.id.tvClear).performClick();
        assertTrue(cart().getcart_data().isEmpty());
        until(() -> Start.top() instanceof Product_Detail && Start.top() != detail);
    }
}
