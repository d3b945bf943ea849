/*
 * Tests the ride detail and invoice screens against the stub server's seeded rides. The detail
 * screen is built from a HistoryModel copied field by field from the first ride, and its formatted
 * texts are checked. The invoice test logs in and stores appointment 502 with request type 5, then
 * opens Invoice, which restarts LatLongService and loads that ride from the server. Finishing
 * without a rating only shows a toast. With a rating, the rating and review are stored on the
 * ride, the two preferences are set back to "1" and "0", the service is stopped and the invoice
 * finishes.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import limo.drivers.model.HistoryModel;
import limo.drivers.util.CommonMethods;
import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RideAndInvoiceTest {

    @Test
    public void rideDetailShowsTheRide() throws Exception {
        StubServerHelper.reset();
        // rides[0] is the seeded ride with appointment id 501.
        JSONObject ride = StubServerHelper.state().getJSONArray("rides").getJSONObject(0);
        HistoryModel model = new HistoryModel();
        model.setApp_appointment_id(ride.getString("app_appointment_id"));
        model.setPick_address(ride.getString("pick_address"));
        model.setDrop_address(ride.getString("drop_address"));
        model.setDuration(ride.getString("duration"));
        model.setCustomer_name(ride.getString("customer_name"));
        model.setBookingDate(ride.getString("created_dt"));
        model.setDistanceinMts(ride.getString("distance_in_mts"));
        model.setPaymentType(ride.getString("payment_type"));
        model.setTotal_amount(ride.getString("total_amount"));
        // The car number comes from preferences, not from the model, so it is saved here.
        new PrefsHelper(RuntimeEnvironment.getApplication()).savePref("vehicle_reg_no", "DL 01 AB 1234");
        RideHistoryDetail detail = Robolectric.buildActivity(RideHistoryDetail.class,
                new Intent().putExtra("appointment_id", model)).setup().get();
        assertEquals("Booking ID: 501", StubServerHelper.text(detail, R.id.booking_id));
        assertEquals("Connaught Place, New Delhi", StubServerHelper.text(detail, R.id.pick_up_address));
        assertEquals("Indira Gandhi International Airport, New Delhi", StubServerHelper.text(detail, R.id.drop_off_address));
        assertEquals("1H", StubServerHelper.text(detail, R.id.speed));
        assertEquals("Anita Sharma", StubServerHelper.text(detail, R.id.driver_name));
        // The expected date comes from CommonMethods.getConvertedDate itself, so the test follows
        // whatever format that method produces.
        assertEquals(CommonMethods.getConvertedDate(ride.getString("created_dt")), StubServerHelper.text(detail, R.id.booking_date));
        assertEquals("18.45 km", StubServerHelper.text(detail, R.id.distance));
        assertEquals("Payment type:- Cash", StubServerHelper.text(detail, R.id.payment_type));
        assertEquals("RS420", StubServerHelper.text(detail, R.id.base_fare));
        assertEquals("DL 01 AB 1234", StubServerHelper.text(detail, R.id.car_number));
    }

    @Test
    public void invoiceShowsTheRideAndSendsTheRating() throws Exception {
        LandingActivity landing = StubServerHelper.login("9876543210", "drive1234");
        PrefsHelper prefs = new PrefsHelper(landing);
        prefs.savePref("appointment_id", "502");
        prefs.savePref("service_rq_tp", "5");
        // Takes the service started by the landing screen off the queue, so the next read returns
        // the one Invoice starts.
        StubServerHelper.nextService(LatLongService.class);
        Invoice invoice = Robolectric.buildActivity(Invoice.class).setup().get();
        assertEquals(LatLongService.class.getName(), StubServerHelper.nextService(LatLongService.class).getComponent().getClassName());
        // Lets the invoice request finish before its views are read.
        StubServerHelper.waitForResponse();
        assertEquals("Booking ID: 502", StubServerHelper.text(invoice, R.id.booking_id));
        assertEquals("Cyber City, Gurugram", StubServerHelper.text(invoice, R.id.drop_off_address));
        assertEquals("0H : 50M", StubServerHelper.text(invoice, R.id.duration));
        assertEquals("RS 615.50", StubServerHelper.text(invoice, R.id.balance));
        assertEquals("32", StubServerHelper.text(invoice, R.id.speed));
        assertEquals("26.3 km", StubServerHelper.text(invoice, R.id.distance));

        invoice.findViewById(R.id.finish).performClick();
        // With rating 0, finish only shows a toast and the activity stays.
        assertEquals("Please select rating", ShadowToast.getTextOfLatestToast());
        ((RatingBar) invoice.findViewById(R.id.customer_rating)).setRating(4);
        invoice.findViewById(R.id.finish).performClick();
        StubServerHelper.waitForNext(invoice, LandingActivity.class);
        // rides[1] is appointment 502; the float rating 4 is stored as "4.0" with the review "ok".
        JSONObject ride = StubServerHelper.state().getJSONArray("rides").getJSONObject(1);
        assertEquals("4.0", ride.getString("rating"));
        assertEquals("ok", ride.getString("review"));
        // After finishing, the request type is back to "1" and appointment_id to "0", so the
        // location service sends plain position messages again.
        assertEquals("1", prefs.getPref("service_rq_tp", ""));
        assertEquals("0", prefs.getPref("appointment_id", ""));
        assertEquals(LatLongService.class.getName(), shadowOf(invoice).getNextStoppedService().getComponent().getClassName());
        assertTrue(invoice.isFinishing());
    }
}
