/*
 * Robolectric tests for the category distributor screen and the nearby screen, run against the
 * fake backend. Each test either grants the fine-location permission before opening a screen or
 * grants it afterwards by calling the permission handler by hand, then polls until the list view
 * fills. The tests check distance order and the 10 km cut on the nearby screen, and that a
 * location arriving late re-sorts both lists. They also check the no-data view, row images in
 * reused views and the loading dialog after an error page. Distances are also checked directly
 * through getDistance and the km comparator.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.renbelio.renbelio.Frame.F_Distributor;
import com.renbelio.renbelio.Main.Distributor;
import com.renbelio.renbelio.Main.Nearby;
import com.renbelio.renbelio.Main.Product;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class DistributorTest extends AppTest {

    /**
     * Adapter items are F_Distributor models, so tests read id, km and image from the model rather
     * than from the row views.
     */
    F_Distributor row(ListView list, int i) {
        return (F_Distributor) list.getAdapter().getItem(i);
    }

    @Test
    public void distributorsOfACategoryNearestFirst() throws Exception {
        // The permission is granted before the screen opens, so the screen skips the permission
        // request and loads straight away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Distributor screen = open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        ListView list = (ListView) screen.findViewById(R.id.lvDist);
        // Category id 2 gives two distributors in the fake backend; until polls because the load
        // finishes asynchronously.
        until(() -> count(screen, R.id.lvDist) == 2);
        assertEquals("Dairy", text(screen, R.id.tvTitle));
        // km is held as a string, so both values are parsed before comparing; the first row must
        // be no farther away than the second.
        assertTrue(Double.parseDouble(row(list, 0).getKm()) <= Double.parseDouble(row(list, 1).getKm()));
        // Row 0 is built with a null convertView and clicked, which runs the click listener that
        // the adapter sets on the row.
        list.getAdapter().getView(0, null, list).performClick();
        until(() -> Start.top() instanceof Product);
        // The product screen receives the distributor id as id and the category id as c_id.
        assertEquals(row(list, 0).getId(), Start.top().getIntent().getStringExtra("id"));
        assertEquals("2", Start.top().getIntent().getStringExtra("c_id"));
    }

    @Test
    public void asksForLocationThenLoads() throws Exception {
        // Neither screen is granted the permission here, so each must request fine location when
        // it opens.
        Distributor screen = open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        Nearby nearby = open(intent(Nearby.class));
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(location, shadowOf(nearby).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(location);
        // Robolectric does not deliver the permission result on its own, so each screen's handler
        // is called by hand after the grant.
        screen.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        nearby.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the category list holds two rows while the nearby list stays empty.
        until(() -> count(screen, R.id.lvDist) == 2 && count(nearby, R.id.lvDist) == 0);
    }

    @Test
    public void aLocationThatComesAfterTheListMeasuresItAgain() throws Exception {
        Distributor screen = open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        Nearby nearby = open(intent(Nearby.class));
        // getLastLocation returns this task, which the test completes only later, so the location
        // arrives after both lists have loaded.
        TaskCompletionSource<Location> lastLocation = new TaskCompletionSource<>();
        for (Activity activity : new Activity[]{screen, nearby}) {
            // Reflection replaces the private mFusedLocationClient field on both activities; this
            // test breaks if that field is renamed or retyped.
            Field client = activity.getClass().getDeclaredField("mFusedLocationClient");
            client.setAccessible(true);
            client.set(activity, new FusedLocationProviderClient(app) {
                @Override
                public Task<Location> getLastLocation() {
                    return lastLocation.getTask();
                }
            });
        }
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(location);
        screen.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        nearby.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> count(screen, R.id.lvDist) == 2 && count(nearby, R.id.lvDist) == 0);
        Location amulParlour = new Location("fused");
        amulParlour.setLatitude(23.0063);
        amulParlour.setLongitude(72.6014);
        // Completing the task delivers a location to both screens, which must then work out the
        // distances again and re-sort.
        lastLocation.setResult(amulParlour);
        ListView list = (ListView) screen.findViewById(R.id.lvDist);
        // Measured from the new point, the nearby list now holds three entries and the nearest
        // distributor in the category list is under 1 km; distributor 2 comes first in both lists.
        until(() -> count(nearby, R.id.lvDist) == 3 && Double.parseDouble(row(list, 0).getKm()) < 1);
        assertEquals("2", row(list, 0).getId());
        assertEquals("2", row((ListView) nearby.findViewById(R.id.lvDist), 0).getId());
    }

    @Test
    public void anEntryWithoutAFieldShowsNoData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Distributor index 1 gets a null landmark, and both screens must then show the no-data
        // view instead of a list.
        backend.distributors.get(1).put("landmark", null);
        Distributor screen = open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        Nearby nearby = open(intent(Nearby.class));
        until(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE
                && nearby.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDistributorWithoutImageShowsNoneInAReusedRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The text "null" in the image field marks a distributor without an image.
        backend.distributors.get(1).put("image", "null");
        Distributor screen = open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        until(() -> count(screen, R.id.lvDist) == 2);
        ListView list = (ListView) screen.findViewById(R.id.lvDist);
        // Which row holds the distributor without an image depends on the distance order, so the
        // index is read from the model: none is 0 if row 0 has "null", otherwise 1, and the row
        // with an image is 1 - none.
        int none = "null".equals(row(list, 0).getImage()) ? 0 : 1;
        reusedRowShowsNoImage(list, R.id.ivlogo, 1 - none, none);
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The error page is set before either screen opens, and each screen must close its loading
        // dialog.
        errorPage();
        open(intent(Distributor.class).putExtra("id", "2").putExtra("name", "Dairy"));
        untilLoaded();
        open(intent(Nearby.class));
        untilLoaded();
    }

    /**
     * Adds a distributor in category 1 at the given latitude and longitude 0.0, with no image; the
     * lock on backend matches the other writers to its lists.
     */
    void distributor(String id, String latitude) {
        synchronized (backend) {
            backend.distributors.add(row("id", id, "name", "Near " + id, "email", "", "mo_no", "9000000000", "latitude", latitude,
                    "longitude", "0.0", "address", "Street " + id, "image", "null", "offer_enable", "0", "cat_ids", "1"));
        }
    }

    @Test
    public void nearbyShowsOnlyThoseWithin10kmNearestFirst() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // At about 111.19 km per degree of latitude from 0,0, these work out to 5.56, 22.24, 1.11
        // and 9.90 km, so 12 falls outside 10 km.
        distributor("11", "0.05");
        distributor("12", "0.2");
        distributor("13", "0.01");
        distributor("14", "0.089");
        Nearby nearby = open(intent(Nearby.class));
        until(() -> count(nearby, R.id.lvDist) > 0);
        ListView list = (ListView) nearby.findViewById(R.id.lvDist);
        // Three of the four distributors pass the 10 km cut, sorted 13 (1.11), 11 (5.56), then 14
        // (9.90).
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("13", row(list, 0).getId());
        assertEquals("11", row(list, 1).getId());
        assertEquals("14", row(list, 2).getId());
        assertEquals(View.GONE, nearby.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void noDistributorShowsNoDataAndDistancesAreKilometres() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Category id 9 has no distributors, so the screen shows its no-data view.
        Distributor screen = open(intent(Distributor.class).putExtra("id", "9").putExtra("name", "None"));
        until(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // one degree of latitude is 111.19 km on the earth's mean radius
        assertEquals(111.19, screen.getDistance(0.0, 0.0, 1.0, 0.0), 0.01);
        Nearby nearby = open(intent(Nearby.class));
        assertEquals(111.19, nearby.getDistance(0.0, 0.0, 1.0, 0.0), 0.01);
        // 0.05 degrees × 111.19 km ≈ 5.56 km.
        assertEquals(5.56, nearby.getDistance(0.0, 0.0, 0.05, 0.0), 0.01);

        ArrayList<F_Distributor> list = new ArrayList<>();
        for (String km : new String[]{"12.5", "3.0", "7.25"}) {
            F_Distributor d = new F_Distributor();
            d.setKm(km);
            list.add(d);
        }
        // The comparator orders by numeric km, giving 3.0, 7.25, 12.5; a plain string order would
        // put "12.5" first.
        Collections.sort(list, F_Distributor.kmComparator);
        assertEquals("3.0", list.get(0).getKm());
        assertEquals("7.25", list.get(1).getKm());
        assertEquals("12.5", list.get(2).getKm());
    }
}
