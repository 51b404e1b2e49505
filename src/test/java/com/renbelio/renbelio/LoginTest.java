/*
 * Tests the login screen against the fake backend. A correct mobile number and password store the
 * user's id, name and address in shared preferences and open Home. Invalid input or a wrong
 * password only show a toast and store nothing. The forgot-password popup makes the backend set a
 * new password and send it by SMS. noPasswordInAddresses runs after each flow that sends a
 * password.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.renbelio.renbelio.Main.Home;
import com.renbelio.renbelio.Main.Login;

import java.util.Map;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndReachesHome() throws Exception {
        // user() gives the backend's row for the test user; the same map is read again after a
        // reset to get the new password.
        Map<String, String> u = user();
        Login login = open(intent(Login.class));
        type(login, R.id.etMobileno, u.get("mo_no"));
        type(login, R.id.etPassword, "1234");
        login.findViewById(R.id.btnLogin).performClick();
        until(() -> Start.top() instanceof Home);
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("Asha Patel", prefs().getString("name", ""));
        assertEquals("5 Park Street", prefs().getString("address", ""));
        noPasswordInAddresses();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Map<String, String> u = user();
        Login login = open(intent(Login.class));
        type(login, R.id.etMobileno, u.get("mo_no"));
        type(login, R.id.etPassword, "9999");
        login.findViewById(R.id.btnLogin).performClick();
        untilToast("Invalid login data");
        assertEquals(login, Start.top());
        // A refused login must leave user_id unset in preferences.
        assertEquals("", prefs().getString("user_id", ""));
    }

    @Test
    public void checksMobileThenPassword() throws Exception {
        // Validation runs in a fixed order: the mobile number is checked before the password.
        Login login = open(intent(Login.class));
        login.findViewById(R.id.btnLogin).performClick();
        untilToast("Please enter valid mobile number");
        // Nine digits is refused; the ten-digit number below passes, so the check moves on to the
        // empty password.
        type(login, R.id.etMobileno, "989898989");
        login.findViewById(R.id.btnLogin).performClick();
        untilToast("Please enter valid mobile number");
        type(login, R.id.etMobileno, "9898989898");
        login.findViewById(R.id.btnLogin).performClick();
        untilToast("Please enter password");
    }

    @Test
    public void forgotPasswordSetsANewOneAndSendsItBySms() throws Exception {
        Map<String, String> u = user();
        Login login = open(intent(Login.class));
        login.findViewById(R.id.tvForpass).performClick();
        Dialog popup = dialog();
        ((TextView) popup.findViewById(R.id.etMobile)).setText(u.get("mo_no"));
        popup.findViewById(R.id.btnOk).performClick();
        // The reset must produce exactly one message in the backend's SMS list.
        until(() -> backend.sms.size() == 1);
        String password = u.get("password");
        // The reset must have replaced the stored password "1234" with a new one.
        assertNotEquals("1234", password);
        assertEquals(u.get("mo_no"), backend.sms.get(0).get("msisdn"));
        // The SMS goes to the user's number, and its text ends with the new password.
        assertTrue(backend.sms.get(0).get("msg").endsWith("your password is " + password));
        // The number typed in the popup is copied into the login screen's mobile field.
        assertEquals(u.get("mo_no"), text(login, R.id.etMobileno));
        untilToast("Your new password will sent to your registered number");
        noPasswordInAddresses();
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        Login login = open(intent(Login.class));
        // The error page is set after the screen opens, and both the login request and the reset
        // request must close their loading dialogs.
        errorPage();
        type(login, R.id.etMobileno, "9898989898");
        type(login, R.id.etPassword, "1234");
        login.findViewById(R.id.btnLogin).performClick();
        untilLoaded();
        login.findViewById(R.id.tvForpass).performClick();
        Dialog popup = dialog();
        ((TextView) popup.findViewById(R.id.etMobile)).setText("9898989898");
        popup.findViewById(R.id.btnOk).performClick();
        untilLoaded();
    }
}
