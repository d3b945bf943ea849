/*
 * Tests the driver's landing screen and the location-publishing service against the stub server.
 * Logging in puts a fixed position into Home's static latitude and longitude fields and starts
 * LatLongService. The tests build that service with Robolectric and poll the stub server's message
 * history for a channel until a message appears. They then stop the service and check the
 * message's fields. Preferences decide whether anything is published, which channel it goes to and
 * which trip fields it carries; the last test checks the intents the landing buttons start.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import limo.drivers.fragments.Home;
import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Test
    public void homeKeepsTheLocationAndTheServicePublishesIt() throws Exception {
        // Logging in with the seeded driver's phone and password returns the landed activity. The
        // login flow itself writes Home's static coordinates and sets the request type the service
        // will publish as "1".
        LandingActivity landing = StubServerHelper.login("9876543210", "drive1234");
        assertEquals(28.6139, Home.latitude, 1e-9);
        assertEquals(77.2090, Home.longitude, 1e-9);
        assertEquals("1", new PrefsHelper(landing).getPref("service_rq_tp", ""));
        // nextService returns the intent LandingActivity used to start LatLongService, so the
        // service is built exactly as the app started it.
        Intent started = StubServerHelper.nextService(LatLongService.class);

        ServiceController<LatLongService> service = Robolectric.buildService(LatLongService.class, started).create();
        String history = "/v2/history/sub-key/YOUR_PUBNUB_SUBSCRIBE_KEY/channel/limo";
        // The first element of the history response is the list of messages. The test polls
        // because the message is not assumed to exist right after create returns.
        StubServerHelper.waitFor(() -> new JSONArray(StubServerHelper.call("GET", history)).getJSONArray(0).length() > 0);
        service.destroy();
        // Only the first published message is checked; any later ones are ignored.
        JSONObject message = new JSONArray(StubServerHelper.call("GET", history)).getJSONArray(0).getJSONObject(0);
        // rq_tp mirrors service_rq_tp, id mirrors user_id and chn is the driver's own channel,
        // while lt and lg are read back as numbers.
        assertEquals("1", message.getString("rq_tp"));
        assertEquals("1", message.getString("id"));
        assertEquals(28.6139, message.getDouble("lt"), 1e-9);
        assertEquals(77.2090, message.getDouble("lg"), 1e-9);
        assertEquals("driver_1", message.getString("chn"));
    }

    @Test
    public void duringATripTheTripFieldsGoOutAndLoggedOutNothingDoes() throws Exception {
        // Nothing logs in here, so reset clears the stub server and every preference the service
        // reads is set by hand.
        StubServerHelper.reset();
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.savePref("service_rq_tp", "5");
        // server_channel picks the history channel the message lands on, trip_channel here instead
        // of limo.
        prefs.savePref("server_channel", "trip_channel");
        Home.latitude = 28.5;
        Home.longitude = 77.1;
        String history = "/v2/history/sub-key/YOUR_PUBNUB_SUBSCRIBE_KEY/channel/trip_channel";
        // Without the user_login flag the service runs for a second, and the empty history proves
        // it published nothing.
        ServiceController<LatLongService> loggedOut = Robolectric.buildService(LatLongService.class).create();
        Thread.sleep(1000);
        loggedOut.destroy();
        assertEquals(0, new JSONArray(StubServerHelper.call("GET", history)).getJSONArray(0).length());

        // With request type "5" and a status set, the message carries st, lt and appointment_id.
        prefs.savePref("user_login", true);
        prefs.savePref("status", "3");
        prefs.savePref("driver_latitude", "28.51");
        prefs.savePref("appointment_id", "501");
        ServiceController<LatLongService> service = Robolectric.buildService(LatLongService.class).create();
        StubServerHelper.waitFor(() -> new JSONArray(StubServerHelper.call("GET", history)).getJSONArray(0).length() > 0);
        service.destroy();
        JSONObject message = new JSONArray(StubServerHelper.call("GET", history)).getJSONArray(0).getJSONObject(0);
        assertEquals("5", message.getString("rq_tp"));
        assertEquals("3", message.getString("st"));
        // lt is the stored driver_latitude string "28.51", not Home.latitude (28.5), so trip
        // messages take latitude from preferences.
        assertEquals("28.51", message.getString("lt"));
        assertEquals("501", message.getString("appointment_id"));
    }

    @Test
    public void buttonsOpenCarDetailStatisticsAndWallet() throws Exception {
        // The user_login flag makes startApp land on LandingActivity, so the cast holds.
        new PrefsHelper(RuntimeEnvironment.getApplication()).savePref("user_login", true);
        LandingActivity landing = (LandingActivity) StubServerHelper.startApp();
        landing.findViewById(R.id.btnCarDetail).performClick();
        // getNextStartedActivity takes intents off a queue in order, so each click's intent is
        // read right after that click.
        Intent car = shadowOf(landing).getNextStartedActivity();
        assertEquals(CarDetail.class.getName(), car.getComponent().getClassName());
        // Both buttons open CarDetail and only the is_car extra tells them apart. The defaults are
        // the opposite of the expected values, so a missing extra fails the test.
        assertTrue(car.getBooleanExtra("is_car", false));
        landing.findViewById(R.id.btnStatistics).performClick();
        Intent statistics = shadowOf(landing).getNextStartedActivity();
        assertEquals(CarDetail.class.getName(), statistics.getComponent().getClassName());
        assertFalse(statistics.getBooleanExtra("is_car", true));
        landing.findViewById(R.id.btnWallet).performClick();
        assertEquals(WalletMain.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
