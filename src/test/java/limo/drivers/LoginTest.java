package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertTrue(state.getJSONObject("sessions").has(prefs.getPref("session_token", "")));
        assertEquals("1", prefs.getPref("user_id", ""));
        assertEquals("Ravi Kumar", prefs.getPref("user_name", ""));
        assertEquals("limo", prefs.getPref("server_channel", ""));
        assertEquals("driver_1", prefs.getPref("pubnub_channel", ""));
        assertEquals("DL 01 AB 1234", prefs.getPref("vehicle_reg_no", ""));
    }
}
