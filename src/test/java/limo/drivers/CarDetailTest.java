/*
 * Robolectric tests that drive CarDetail through LandingActivity's buttons, with StubServerHelper
 * doing the login, the navigation and the waits for server replies. One activity shows either car
 * details or statistics, so the tests read shared view ids such as car_make and plate, whose
 * meaning changes with the mode. The driver 9876543210 is expected to have a vehicle and rides; a
 * driver who has just signed up has neither. The last test follows an expired session through to
 * Splash and Login.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    /**
     * Waits first for the CarDetail the click starts, then for its server reply, so the returned
     * screen is already filled.
     */
    private static CarDetail open(LandingActivity landing, int button) throws Exception {
        landing.findViewById(button).performClick();
        CarDetail detail = StubServerHelper.waitForNext(landing, CarDetail.class);
        StubServerHelper.waitForResponse();
        return detail;
    }

    @Test
    public void carDetailShowsTheDriversVehicle() throws Exception {
        CarDetail car = open(StubServerHelper.login("9876543210", "drive1234"), R.id.btnCarDetail);
        assertEquals(car.getString(R.string.car_detail), StubServerHelper.text(car, R.id.title));
        assertEquals(car.getString(R.string.car_make), StubServerHelper.text(car, R.id.make_text));
        // In car mode car_make holds the make; the statistics test reads the total earning from
        // the same id.
        assertEquals("Toyota Etios", StubServerHelper.text(car, R.id.car_make));
        assertEquals("Sedan", StubServerHelper.text(car, R.id.car_type));
        assertEquals("4", StubServerHelper.text(car, R.id.capacity));
        assertEquals("DL-0420110012345", StubServerHelper.text(car, R.id.plate));
        assertEquals("INS-7788-2231", StubServerHelper.text(car, R.id.insurance));
        assertEquals("2027-03-31", StubServerHelper.text(car, R.id.expiry_date));
        // The rating row stays hidden in car mode and shows only for statistics.
        assertFalse(car.findViewById(R.id.rating_layout).isShown());
    }

    @Test
    public void aDriverWithNoVehicleSeesEmptyValues() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        // Signs up a new driver directly against the stub, so the account exists before the app
        // logs in with it.
        StubServerHelper.call("POST", "/driverapi/signup", "mobile=9000011111&email=new%40example.com&name=New&password=newdriver1");
        LandingActivity landing = StubServerHelper.login(login, "9000011111", "newdriver1");
        CarDetail car = open(landing, R.id.btnCarDetail);
        // The latest dialog is still the progress dialog, so a driver without a vehicle gets no
        // error alert.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Missing vehicle values come out as empty strings rather than placeholders.
        assertEquals("", StubServerHelper.text(car, R.id.car_make));
        assertEquals("", StubServerHelper.text(car, R.id.expiry_date));
    }

    @Test
    public void statisticsAreComputedByTheServerFromItsRides() throws Exception {
        CarDetail stats = open(StubServerHelper.login("9876543210", "drive1234"), R.id.btnStatistics);
        assertEquals(stats.getString(R.string.statistics), StubServerHelper.text(stats, R.id.title));
        assertEquals(stats.getString(R.string.total_earning), StubServerHelper.text(stats, R.id.make_text));
        // Expects a total of RS1805.50, RS420 in plate and insurance, and 4 in both expiry_date
        // and the rating bar.
        assertEquals("RS1805.50", StubServerHelper.text(stats, R.id.car_make));
        assertEquals("RS420", StubServerHelper.text(stats, R.id.plate));
        assertEquals("RS420", StubServerHelper.text(stats, R.id.insurance));
        assertEquals("4", StubServerHelper.text(stats, R.id.expiry_date));
        assertEquals(4.0f, ((RatingBar) stats.findViewById(R.id.rating)).getRating(), 0.01f);
        // car_type and capacity drop their two-letter RS prefix and must lie between the smallest
        // and largest figures, 420 and 1805.50.
        for (int id : new int[]{R.id.car_type, R.id.capacity}) {
            double value = Double.parseDouble(StubServerHelper.text(stats, id).substring(2));
            assertTrue(StubServerHelper.text(stats, id), value >= 420 && value <= 1805.50);
        }
        assertTrue(stats.findViewById(R.id.rating_layout).isShown());
    }

    @Test
    public void anExpiredSessionClearsThePrefsStopsTheServiceAndGoesToLogin() throws Exception {
        LandingActivity landing = StubServerHelper.login("9876543210", "drive1234");
        // A second login for the same driver, made outside the app, is expected to expire the
        // app's session, so the next request meets that state.
        StubServerHelper.call("POST", "/driverapi/login", "email=9876543210&password=drive1234");
        landing.findViewById(R.id.btnStatistics).performClick();
        CarDetail stats = StubServerHelper.waitForNext(landing, CarDetail.class);
        android.support.v7.app.AlertDialog alert = StubServerHelper.waitForDialog();
        assertEquals("Your session has expired. Please log in again.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work finish before the asserts: clearing prefs,
        // stopping the service and starting Splash.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new PrefsHelper(stats).getPref("user_login", false));
        assertEquals(LatLongService.class.getName(), shadowOf(stats).getNextStoppedService().getComponent().getClassName());
        Intent splash = shadowOf(stats).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // Running Splash with that intent shows the cleared flag now routes to Login.
        Splash next = Robolectric.buildActivity(Splash.class, splash).setup().get();
        assertEquals(Login.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
