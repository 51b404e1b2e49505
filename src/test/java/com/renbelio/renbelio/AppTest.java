package com.renbelio.renbelio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelio.renbelio.Data.ConnectionDB;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Product;
import com.renbelio.renbelio.Support.Progress;

import backend.Backend;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The app as it runs: the back end's stand-in answers, Start drives the screens
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void serve() throws IOException {
        backend = Start.serve();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        backend.stop();
    }

    // a record of the stand-in's store from its keys and values
    protected static Map<String, String> row(String... values) {
        Map<String, String> row = new LinkedHashMap<>();
        // Arguments alternate key then value, so row("id", "1", "name", "A") gives {id=1, name=A}.
        // An odd count throws ArrayIndexOutOfBoundsException. LinkedHashMap keeps the given order.
        for (int i = 0; i < values.length; i += 2) {
            row.put(values[i], values[i + 1]);
        }
        return row;
    }

    // a registered user (password 1234)
    protected Map<String, String> user() {
        Map<String, String> u = row("id", "1", "name", "Asha Patel", "email", "asha@mail.example", "mo_no", "9898989898",
                "address", "5 Park Street", "image", "", "password", "1234", "city_id", "1", "status", "1");
        // Locks the backend object while changing its lists, as noPasswordInAddresses does while
        // reading its log.
        synchronized (backend) {
            backend.users.add(u);
        }
        return u;
    }

    // a registered user, logged in as Login leaves the prefs
    protected Map<String, String> loggedIn() {
        Map<String, String> u = user();
        SharedPreferences.Editor editor = prefs().edit();
        // Copies the record's fields under the same keys the screens read; the record's id is
        // stored as user_id.
        for (String key : new String[]{"name", "email", "mo_no", "address", "image", "password"}) {
            editor.putString(key, u.get(key));
        }
        editor.putString("user_id", u.get("id")).commit();
        return u;
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    protected Intent intent(Class<?> cls) {
        return new Intent(app, cls);
    }

    /**
     * Runs 100 ms of app time after launching, so requests started in onCreate get under way
     * before the test continues.
     */
    protected <T extends Activity> T open(Intent intent) throws InterruptedException {
        T activity = Start.launch(intent);
        Start.run(100);
        return activity;
    }

    // runs the app until the condition holds
    protected void until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms app time each, about 10 s. A condition that stays false
        // fails the test through the final assertTrue rather than looping forever.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Start.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void untilToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy a later wait.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // the last intent with that action that the app sent outside itself
    protected Intent sent(String action) throws InterruptedException {
        // Runs first so intents queued by the preceding click are moved into Start.others. The
        // last matching intent wins, and null means none was sent.
        Start.run(100);
        Intent found = null;
        for (Intent intent : Start.others) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private Dialog loading;

    // from now on the back end fails with an error that is not JSON
    protected void errorPage() {
        Db.ip = Db.path + "missing.php?";
        // Remembers the newest progress dialog so far, so the next untilLoaded ignores it and
        // waits for a screen's new one.
        loading = progress();
    }

    // runs the app until the screen's new loading dialog has closed
    protected void untilLoaded() throws InterruptedException {
        // Needs both a different dialog than the remembered one and that dialog closed. The new
        // dialog then becomes the remembered one for the next call.
        until(() -> progress() != loading && !progress().isShowing());
        loading = progress();
    }

    private Dialog progress() {
        // Starting from loading means that when no Progress dialog has been shown, the remembered
        // one comes back unchanged.
        Dialog last = loading;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof Progress) {
                last = shown;
            }
        }
        return last;
    }

    // no request to the back end carried a password in its address
    protected void noPasswordInAddresses() {
        synchronized (backend) {
            for (String request : backend.log) {
                // Only api.php requests are checked, and a failing request's text is the assertion
                // message.
                assertFalse(request, request.contains("api.php") && request.contains("password"));
            }
        }
    }

    // a row that showed an image and is reused for an item without one shows none
    protected void reusedRowShowsNoImage(AdapterView<?> list, int imageId, int withImage, int without) {
        // A null convertView makes the adapter build a fresh row; passing that row back below
        // makes it reuse the row for the other position.
        View row = list.getAdapter().getView(withImage, null, list);
        ImageView image = (ImageView) row.findViewById(imageId);
        image.setImageDrawable(new ColorDrawable(Color.BLUE)); // its image has loaded
        list.getAdapter().getView(without, row, list);
        assertNull(image.getDrawable());
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // answers yes to the alert on screen
    protected void yes() throws InterruptedException {
        Dialog alert = dialog();
        // Screens may use either the framework or the support AlertDialog, which are unrelated
        // classes, hence the two casts.
        if (alert instanceof AlertDialog) {
            ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Start.run(100);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected int count(Activity activity, int id) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
        // Returns -1 when no adapter is set, which tells a list that was never filled apart from
        // an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    // a product of the stand-in's data, as the screens build it
    protected F_Product product(String id, int qty) {
        // The last row with the id wins, and an unknown id leaves p null, so the first setter call
        // throws NullPointerException.
        Map<String, String> p = null;
        for (Map<String, String> row : backend.products) {
            if (row.get("id").equals(id)) {
                p = row;
            }
        }
        F_Product product = new F_Product();
        product.setId(id);
        product.setCat_id(p.get("cat_id"));
        product.setDist_id(p.get("dist_id"));
        product.setName(p.get("name"));
        product.setMrp(p.get("mrp"));
        product.setSelling_price(p.get("selling_price"));
        product.setOffers(p.get("offers"));
        product.setPack(p.get("pack"));
        product.setUnit(p.get("unit"));
        product.setDescription(p.get("description"));
        product.setImage(p.get("image"));
        product.setOffer_enable(p.get("offer_enable"));
        product.setOffer_desc(p.get("offer_desc"));
        product.setOffer_discount(p.get("offer_discount"));
        product.setQty(qty);
        // The total is quantity times selling price as a double turned into text, so qty 2 at
        // price 90 gives "180.0".
        product.setTotal_price("" + qty * Double.parseDouble(p.get("selling_price")));
        return product;
    }

    protected ConnectionDB cart() {
        // Each cart is built for the logged-in user id from the preferences, so tests must call
        // loggedIn before using it.
        return new ConnectionDB(app, prefs().getString("user_id", ""));
    }
}
