/*
 * Tests the sign-up flow across the Register and OTP screens against the in-memory backend that
 * AppTest exposes as backend. Each test opens a screen with intent(...), types into fields by view
 * id and clicks buttons. It then uses until/untilToast to wait for the screen Start.top() reports,
 * a toast, or a change in backend.users or backend.sms. The Register tests reach OTP and read its
 * extras. The OTP tests skip Register by opening OTP with the fixed extras from otpIntent.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.renbelio.renbelio.Main.Home;
import com.renbelio.renbelio.Main.OTP;
import com.renbelio.renbelio.Main.Register;

import java.util.Map;

import org.junit.Test;

public class RegisterTest extends AppTest {

    /**
     * Waits until the city spinner holds 4 entries before choosing position 2, because the list
     * fills in after the screen opens. The test then expects position 2 to send c_id "2" and
     * c_name "Gandhinagar".
     */
    Register fill(String mobile) throws Exception {
        Register register = open(intent(Register.class).putExtra("logintype", ""));
        Spinner city = (Spinner) register.findViewById(R.id.spCity);
        until(() -> city.getCount() == 4);
        type(register, R.id.etName, "Ravi Shah");
        type(register, R.id.etMobileno, mobile);
        type(register, R.id.etAddress, "1 Main Road");
        type(register, R.id.etPassword, "pass1");
        city.setSelection(2);
        return register;
    }

    @Test
    public void sendsAnOtpAndOpensOtp() throws Exception {
        fill("9000000001").findViewById(R.id.btnRegister).performClick();
        until(() -> Start.top() instanceof OTP);
        Intent otp = Start.top().getIntent();
        String code = otp.getStringExtra("otp");
        // The OTP is made by the app, so the test reads it from the OTP screen's extras and later
        // finds the same code at the end of the SMS text.
        assertTrue(code.matches("[0-9]{4}"));
        assertEquals("2", otp.getStringExtra("c_id"));
        assertEquals("Gandhinagar", otp.getStringExtra("c_name"));
        assertEquals("9000000001", otp.getStringExtra("mobile"));
        // The SMS is awaited on its own, since the OTP screen can show before the backend has
        // recorded the message.
        until(() -> backend.sms.size() == 1);
        assertEquals("9000000001", backend.sms.get(0).get("msisdn"));
        assertTrue(backend.sms.get(0).get("msg").endsWith("your OTP is " + code));
    }

    @Test
    public void checksEachFieldThenTheNumber() throws Exception {
        Register register = open(intent(Register.class).putExtra("logintype", ""));
        Spinner city = (Spinner) register.findViewById(R.id.spCity);
        until(() -> city.getCount() == 4);
        // Each row names a field by resource name, the text to type into it and the toast the next
        // click must show. This fixes the check order as name, mobile, address, password, city.
        // For example, once etName holds "Ravi Shah", the click complains about the mobile number.
        String[][] steps = {{"", "", "Please enter fullname"}, {"etName", "Ravi Shah", "Please enter valid mobile number"},
                {"etMobileno", "9898989898", "Please enter valid address"}, {"etAddress", "1 Main Road", "Please enter password"},
                {"etPassword", "pass1", "Please select city"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                type(register, register.getResources().getIdentifier(step[0], "id", register.getPackageName()), step[1]);
            }
            register.findViewById(R.id.btnRegister).performClick();
            untilToast(step[2]);
        }
        // After user(), picking a city lets the form pass every field check, so the click reaches
        // the number check. The number 9898989898 is then refused and Register stays on top.
        user();
        city.setSelection(1);
        Start.run(200);
        register.findViewById(R.id.btnRegister).performClick();
        untilToast("Mobile number already registered");
        assertEquals(register, Start.top());
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        Register register = fill("9000000001");
        // With errorPage() set, the register click, reopening Register and the OTP verify must
        // each dismiss the loading dialog. The verify must also show "Failed".
        errorPage();
        register.findViewById(R.id.btnRegister).performClick();
        untilLoaded();
        open(intent(Register.class).putExtra("logintype", ""));
        untilLoaded();
        OTP otp = open(otpIntent());
        type(otp, R.id.otp_view, "4321");
        otp.findViewById(R.id.verify).performClick();
        untilLoaded();
        untilToast("Failed");
    }

    /**
     * Supplies the extras Register would pass, with a known otp of 4321, so the OTP tests can run
     * without the SMS step.
     */
    Intent otpIntent() {
        return intent(OTP.class).putExtra("name", "Ravi Shah").putExtra("mobile", "9000000002")
                .putExtra("address", "1 Main Road").putExtra("password", "pass1").putExtra("c_id", "1")
                .putExtra("c_name", "Ahmedabad").putExtra("otp", "4321");
    }

    @Test
    public void rightOtpRegistersAndReachesHome() throws Exception {
        OTP otp = open(otpIntent());
        // Resend sends the otp from the extras again to the mobile extra, "9000000002".
        otp.findViewById(R.id.tvResend).performClick();
        untilToast("OTP resend successfully");
        assertEquals("9000000002", backend.sms.get(0).get("msisdn"));
        assertTrue(backend.sms.get(0).get("msg").endsWith("your OTP is 4321"));

        type(otp, R.id.otp_view, "4321");
        otp.findViewById(R.id.verify).performClick();
        // A matching code creates the user in the backend and opens Home. The saved user_id must
        // equal the id the backend assigned.
        until(() -> Start.top() instanceof Home);
        Map<String, String> u = backend.users.get(0);
        assertEquals("9000000002", u.get("mo_no"));
        assertEquals("pass1", u.get("password"));
        assertEquals(u.get("id"), prefs().getString("user_id", ""));
        assertEquals("Ravi Shah", prefs().getString("name", ""));
        assertEquals("1", prefs().getString("city_id", ""));
        noPasswordInAddresses();
    }

    @Test
    public void emptyOrWrongOtpIsRefused() throws Exception {
        OTP otp = open(otpIntent());
        otp.findViewById(R.id.verify).performClick();
        untilToast("Please Enter OTP");
        // "1111" differs from the expected 4321. After Start.run(300), the empty backend.users
        // shows that a refused code never registers anyone.
        type(otp, R.id.otp_view, "1111");
        otp.findViewById(R.id.verify).performClick();
        untilToast("Invalid OTP");
        Start.run(300);
        assertTrue(backend.users.isEmpty());
    }
}
