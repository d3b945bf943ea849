/*
 * Drives the Login screen against the stub server. A seeded driver's login stores the session
 * token and profile fields in preferences, and the token must be a key of the server's sessions.
 * Each rejected input shows a local alert and sends nothing, while a wrong password reaches the
 * server and shows its message. The screen also starts a token-registration service, and the token
 * it stores has to arrive on the server with the login.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededDriverLogsInAndLands() throws Exception {
        LandingActivity landing = StubServerHelper.login("9876543210", "drive1234");
        PrefsHelper prefs = new PrefsHelper(landing);
        JSONObject state = StubServerHelper.state();
        assertTrue(prefs.getPref("user_login", false));
        // Checking the stored token against the server's sessions map proves the app keeps the
        // token the server issued.
        assertTrue(state.getJSONObject("sessions").has(prefs.getPref("session_token", "")));
        assertEquals("1", prefs.getPref("user_id", ""));
        assertEquals("Ravi Kumar", prefs.getPref("user_name", ""));
        assertEquals("limo", prefs.getPref("server_channel", ""));
        assertEquals("driver_1", prefs.getPref("pubnub_channel", ""));
        assertEquals("DL 01 AB 1234", prefs.getPref("vehicle_reg_no", ""));
    }

    @Test
    public void rulesAlertAndSendNothingAndWrongPasswordShowsServerMessage() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        EditText phone = login.findViewById(R.id.user_phone);
        EditText password = login.findViewById(R.id.user_password);
        // Each row holds a phone, a password and the expected alert: an empty phone, a 15-digit
        // phone and an empty password.
        String[][] cases = {
                {"", "drive1234", login.getString(R.string.valid_phone)},
                {"987654321012345", "drive1234", login.getString(R.string.valid_mobile)},
                {"9876543210", "", login.getString(R.string.valid_password)},
        };
        for (String[] c : cases) {
            phone.setText(c[0]);
            password.setText(c[1]);
            login.findViewById(R.id.login_button).performClick();
            assertEquals(c[2], StubServerHelper.waitForAlert());
        }
        // Zero sessions shows that none of the rejected rows reached the server.
        assertEquals(0, StubServerHelper.state().getJSONObject("sessions").length());

        phone.setText("9876543210");
        password.setText("wrong-password");
        // The IME done action on the password field starts the same login as the button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid mobile number or password", StubServerHelper.waitForAlert());
        assertFalse(new PrefsHelper(login).getPref("user_login", false));
    }

    @Test
    public void aCancelledPermissionRequestIsIgnored() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        // Request code 111 with empty arrays is how a cancelled permission request arrives, and
        // the activity must not finish on it.
        login.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertFalse(login.isFinishing());
    }

    @Test
    public void pushTokenIsStoredAndSentWithLogin() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        // Login starts RegistrationIntentService first. handleIntent runs it directly, so
        // device_token is stored before login.
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        String token = new PrefsHelper(login).getPref("device_token", "");
        assertFalse(token.isEmpty());

        ((EditText) login.findViewById(R.id.user_phone)).setText("9876543210");
        ((EditText) login.findViewById(R.id.user_password)).setText("drive1234");
        login.findViewById(R.id.login_button).performClick();
        StubServerHelper.waitForNext(login, LandingActivity.class);
        // Driver 0 in the server state is the seeded one, and its stored device_token must equal
        // the token saved in preferences.
        assertEquals(token, StubServerHelper.state().getJSONArray("drivers").getJSONObject(0).getString("device_token"));
    }
}
