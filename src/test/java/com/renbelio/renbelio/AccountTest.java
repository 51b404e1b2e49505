package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.renbelio.renbelio.Main.About;
import com.renbelio.renbelio.Main.Account;
import com.renbelio.renbelio.Main.Change_Password;
import com.renbelio.renbelio.Main.ContactUs;
import com.renbelio.renbelio.Main.Feedback;
import com.renbelio.renbelio.Main.Login;
import com.renbelio.renbelio.Main.Profile;
import com.renbelio.renbelio.Main.Terms;

import java.util.Map;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * Uses "x" as the default, so an empty result proves each key still exists but was reset to
     * "". The test also expects the static username label to be null after logout.
     */
    @Test
    public void showsTheUserRatesAndLogsOut() throws Exception {
        loggedIn();
        Account account = open(intent(Account.class));
        assertEquals("Asha Patel", text(account, R.id.tvUsername));
        account.findViewById(R.id.llRateus).performClick();
        // The store link leaves the app, so it is read back from Start.others by its action.
        assertEquals("https://play.google.com/store/apps/details?id=com.renbelio.renbelio&hl=en",
                sent(Intent.ACTION_VIEW).getDataString());
        account.findViewById(R.id.llLogOut).performClick();
        until(() -> Start.top() instanceof Login);
        assertEquals("", prefs().getString("user_id", "x"));
        assertEquals("", prefs().getString("address", "x"));
        assertNull(Account.tvUsername);
    }

    @Test
    public void profileEditsAreStoredAndShown() throws Exception {
        Map<String, String> u = loggedIn();
        // Account is opened first so its static username label exists; the final assertion shows
        // that Profile's success handler refreshed it.
        Account account = open(intent(Account.class));
        Profile profile = open(intent(Profile.class));
        assertEquals("5 Park Street", text(profile, R.id.etAddress));
        type(profile, R.id.etName, "Asha Shah");
        type(profile, R.id.etEmail, "asha@shah.example");
        type(profile, R.id.etAddress, "9 Lake Road");
        profile.findViewById(R.id.btnSave).performClick();
        // Profile finishes only after a reply whose success field is "1", so this waits out the
        // whole round trip.
        until(profile::isFinishing);
        assertEquals("Asha Shah", u.get("name"));
        assertEquals("9 Lake Road", u.get("address"));
        assertEquals("asha@shah.example", prefs().getString("email", ""));
        assertEquals("9 Lake Road", prefs().getString("address", ""));
        assertEquals("Asha Shah", text(account, R.id.tvUsername));
    }

    @Test
    public void changesThePassword() throws Exception {
        Map<String, String> u = loggedIn();
        Change_Password screen = open(intent(Change_Password.class));
        type(screen, R.id.etOldPass, "1234");
        type(screen, R.id.etNewPass, "5678");
        type(screen, R.id.etConPass, "5678");
        screen.findViewById(R.id.btnChange).performClick();
        untilToast("Password updated Successfully");
        assertEquals("5678", u.get("password"));
        assertEquals("5678", prefs().getString("password", ""));
        assertTrue(screen.isFinishing());
        // The password change must not have put the password into any api.php request address, for
        // example as a query parameter.
        noPasswordInAddresses();
        // spaces are part of the password, on the server and on the phone
        Change_Password again = open(intent(Change_Password.class));
        type(again, R.id.etOldPass, "5678");
        // Leading, inner and trailing spaces are typed on purpose, so any trimming would fail the
        // two assertions below.
        type(again, R.id.etNewPass, " 90 12 ");
        type(again, R.id.etConPass, " 90 12 ");
        again.findViewById(R.id.btnChange).performClick();
        until(again::isFinishing);
        assertEquals(" 90 12 ", u.get("password"));
        assertEquals(" 90 12 ", prefs().getString("password", ""));
    }

    @Test
    public void changePasswordChecksInOrder() throws Exception {
        Map<String, String> u = loggedIn();
        Change_Password screen = open(intent(Change_Password.class));
        // Each step gives a field id name to fill (empty means fill nothing), the text to type,
        // and the toast expected after clicking. Fields keep their text, so the third step
        // corrects the old password to 1234 after 0000 was rejected.
        String[][] steps = {{"", "", "Please Enter Old password"}, {"etOldPass", "0000", "Wrong Old password"},
                {"etOldPass", "1234", "Please Enter New password"}, {"etNewPass", "5678", "Please Enter Confirm password"},
                {"etConPass", "8765", "Confirm password not matches New password"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                // Turns the field's id name into its resource id, so the steps table can stay
                // plain strings.
                type(screen, screen.getResources().getIdentifier(step[0], "id", screen.getPackageName()), step[1]);
            }
            screen.findViewById(R.id.btnChange).performClick();
            untilToast(step[2]);
        }
        // None of the rejected attempts reached the server, because the stored password is
        // unchanged.
        assertEquals("1234", u.get("password"));
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        loggedIn();
        // Called before any screen opens, so every request below fails and untilLoaded waits for
        // each screen's own dialog in turn.
        errorPage();
        open(intent(About.class));
        untilLoaded();
        open(intent(ContactUs.class));
        untilLoaded();
        Change_Password password = open(intent(Change_Password.class));
        type(password, R.id.etOldPass, "1234");
        type(password, R.id.etNewPass, "5678");
        type(password, R.id.etConPass, "5678");
        password.findViewById(R.id.btnChange).performClick();
        untilLoaded();
        Profile profile = open(intent(Profile.class));
        // The fields are prefilled from the logged-in preferences, so save passes validation and
        // actually sends a request.
        profile.findViewById(R.id.btnSave).performClick();
        untilLoaded();
        Feedback feedback = open(intent(Feedback.class));
        type(feedback, R.id.etFeedback, "Quick delivery");
        feedback.findViewById(R.id.btnSubmit).performClick();
        untilLoaded();
    }

    @Test
    public void aboutShowsTheText() throws Exception {
        About about = open(intent(About.class));
        until(() -> text(about, R.id.tvAbout).equals(backend.info.get("about")));
        // With the about text removed, the test expects a Failed!! toast and a blank text view.
        backend.info.put("about", null);
        About blank = open(intent(About.class));
        untilToast("Failed!!");
        assertEquals("", text(blank, R.id.tvAbout));
    }

    @Test
    public void termsShowsTheText() throws Exception {
        Terms terms = open(intent(Terms.class));
        until(() -> text(terms, R.id.tvAbout).equals(backend.info.get("terms")));
    }

    @Test
    public void contactShowsCallsAndMails() throws Exception {
        ContactUs contact = open(intent(ContactUs.class));
        // The screen shows the number with a "+91 " prefix, while the dial intent below uses the
        // bare number.
        until(() -> text(contact, R.id.tvMobile).equals("+91 " + backend.info.get("contact_number")));
        assertEquals(backend.info.get("contact_mail"), text(contact, R.id.tvMail));
        // Granting CALL_PHONE first makes the call click send ACTION_CALL directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.tvCall).performClick();
        assertEquals("tel:" + backend.info.get("contact_number"), sent(Intent.ACTION_CALL).getDataString());
        contact.findViewById(R.id.tvSend).performClick();
        Intent mail = sent(Intent.ACTION_CHOOSER);
        assertNotNull(mail);
        assertEquals(backend.info.get("contact_mail"),
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void feedbackIsStored() throws Exception {
        loggedIn();
        Feedback feedback = open(intent(Feedback.class));
        type(feedback, R.id.etFeedback, "Quick delivery");
        feedback.findViewById(R.id.btnSubmit).performClick();
        until(feedback::isFinishing);
        assertEquals("Quick delivery", backend.feedback.get(0).get("feedback"));
        // The stored user id is "1" because loggedIn copies the user record's id into user_id.
        assertEquals("1", backend.feedback.get(0).get("user_id"));
    }
}
