/*
 * Tests how the launcher's Splash screen routes at start-up against the in-memory backend. A new
 * user goes to Login. A saved active user goes to Home with categories loaded. A deactivated
 * account is logged out. Failed requests and a different version_code each raise an AlertDialog
 * whose yes() closes Splash.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Main.Home;
import com.renbelio.renbelio.Main.Login;
import com.renbelio.renbelio.Main.Splash;

import java.util.Arrays;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void newUserReachesLogin() throws Exception {
        // Splash must be on top right after launch, and only afterwards give way to Login.
        Start.launch(Start.launcher());
        assertTrue(Start.top() instanceof Splash);
        until(() -> Start.top() instanceof Login);
    }

    @Test
    public void asksForLocationAsItStarts() throws Exception {
        // Android grants INTERNET on install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Splash splash = Start.launch(Start.launcher());
        // The permissions in the last request must include ACCESS_FINE_LOCATION.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        until(() -> Start.top() instanceof Login);
    }

    @Test
    public void savedActiveUserReachesHomeWithCategories() throws Exception {
        loggedIn();
        Start.launch(Start.launcher());
        until(() -> Start.top() instanceof Home);
        // Home must arrive with the categories already held in Db.al_cat, 3 of them here.
        assertEquals(3, Db.al_cat.size());
    }

    @Test
    public void deactivatedAccountIsLoggedOut() throws Exception {
        // loggedIn() hands back the stored user row, so setting status "0" there is what the
        // status check reads.
        loggedIn().put("status", "0");
        Splash splash = Start.launch(Start.launcher());
        untilToast("Your Account is Deactivated");
        // The default "x" separates a cleared user_id (""), which passes, from a missing key,
        // which would fail.
        assertEquals("", prefs().getString("user_id", "x"));
        until(splash::isFinishing);
    }

    @Test
    public void aFailedVersionOrStatusRequestSaysSoAndLetsTheUserLeave() throws Exception {
        loggedIn();
        errorPage();
        Splash splash = Start.launch(Start.launcher());
        until(() -> dialog() instanceof AlertDialog);
        Dialog versionFailed = dialog();
        // The second, different AlertDialog comes from calling getuserstatus directly. Leaving
        // through it finishes Splash but keeps user_id "1".
        splash.getuserstatus();
        until(() -> dialog() != versionFailed && dialog() instanceof AlertDialog);
        yes();
        until(splash::isFinishing);
        assertEquals("1", prefs().getString("user_id", ""));
    }

    @Test
    public void otherVersionAsksForTheUpdate() throws Exception {
        // A version_code of "2" differs from the app's. Accepting the dialog opens a VIEW intent
        // for the store page of com.renbelio.renbelio.
        backend.info.put("version_code", "2");
        Splash splash = Start.launch(Start.launcher());
        until(() -> dialog() instanceof AlertDialog);
        yes();
        until(splash::isFinishing);
        Intent store = sent(Intent.ACTION_VIEW);
        assertTrue(store.getDataString().endsWith("details?id=com.renbelio.renbelio"));
    }
}
