/*
 * Shows either a driver's car details or their earnings statistics on one screen, chosen by the
 * "is_car" boolean extra of the launching intent. init binds the views, sets header fonts and the
 * labels for the chosen mode, then calls getCarDetail or getStatisticsData. Each of those posts a
 * Volley form request built from the session token and language stored in PrefsHelper, and writes
 * the reply into the same six value views. A failed reply with response_invalid "1" goes to the
 * local showAlert, whose OK button wipes preferences, stops LatLongService and restarts at Splash;
 * every other failure uses CommonMethods.showAlert.
 */
package limo.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetail extends AppCompatActivity {

    public static final String TAG = CarDetail.class.getName();
    /**
     * Both modes share these six value views. In statistics mode carMake holds total earning,
     * carType month earning, capacity week earning, plate today's earning, insurance the last bill
     * and expiryDate the total booking count.
     */
    private TextView plate, carType, capacity, carMake, insurance, expiryDate;
    private RatingBar rating;
    /**
     * One dialog serves both requests: it is shown before a request is queued and dismissed in
     * both the success and error listener.
     */
    private ProgressDialog mDialog;
    private ConnectionDetector detector;
    /**
     * Supplies session_token and app_language to every request, and is wiped by the logout path in
     * showAlert.
     */
    private PrefsHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detail);
        // Must run after setContentView, since every findViewById in init needs the inflated
        // layout.
        init();
    }

    private void init() {

        CommonMethods.changeStatusBarColor(this, "#000000");

        // Defaults to false, so an intent without this extra opens the statistics mode.
        boolean forCarDetail = getIntent().getBooleanExtra("is_car", false);

        // Created before either request starts, because both fetchers call setMessage and show on
        // it.
        mDialog = new ProgressDialog(this);
        mHelper = new PrefsHelper(this);
        detector = new ConnectionDetector(this);

        ImageView back = findViewById(R.id.back);

        TextView title = findViewById(R.id.title);
        TextView makeText = findViewById(R.id.make_text);
        TextView typeText = findViewById(R.id.type_Text);
        TextView plateText = findViewById(R.id.plate_text);
        TextView expiryText = findViewById(R.id.expiry_text);
        TextView ratingText = findViewById(R.id.rating_text);
        TextView capacityText = findViewById(R.id.capacity_text);
        TextView insuranceText = findViewById(R.id.insurance_text);
        LinearLayout ratingLayout = findViewById(R.id.rating_layout);

        plate = findViewById(R.id.plate);
        rating = findViewById(R.id.rating);
        carType = findViewById(R.id.car_type);
        carMake = findViewById(R.id.car_make);
        capacity = findViewById(R.id.capacity);
        insurance = findViewById(R.id.insurance);
        expiryDate = findViewById(R.id.expiry_date);
        TextView ratingBarText = findViewById(R.id.rating_bar_text);

        title.setText(getString(R.string.car_detail));

        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // listeners dismiss it.
        mDialog.setCancelable(false);

        title.setTypeface(CommonMethods.headerFont(this));
        makeText.setTypeface(CommonMethods.headerFont(this));
        insuranceText.setTypeface(CommonMethods.headerFont(this));
        typeText.setTypeface(CommonMethods.headerFont(this));
        capacityText.setTypeface(CommonMethods.headerFont(this));
        plateText.setTypeface(CommonMethods.headerFont(this));
        expiryText.setTypeface(CommonMethods.headerFont(this));
        carMake.setTypeface(CommonMethods.headerFont(this));
        insurance.setTypeface(CommonMethods.headerFont(this));
        carType.setTypeface(CommonMethods.headerFont(this));
        capacity.setTypeface(CommonMethods.headerFont(this));
        plate.setTypeface(CommonMethods.headerFont(this));
        ratingText.setTypeface(CommonMethods.headerFont(this));
        expiryDate.setTypeface(CommonMethods.headerFont(this));
        ratingBarText.setTypeface(CommonMethods.headerFont(this));

        // Both branches relabel the same label views and then start exactly one request; the reply
        // only writes the value views, never the labels.
        if (forCarDetail) {

            title.setText(getString(R.string.car_detail));
            // GONE removes the rating row and its space, since car details have no rating.
            ratingLayout.setVisibility(View.GONE);

            makeText.setText(getString(R.string.car_make));
            typeText.setText(getString(R.string.car_type));
            capacityText.setText(getString(R.string.seating_capacity));
            plateText.setText(getString(R.string.licence_plate));
            insuranceText.setText(getString(R.string.insurance));
            expiryText.setText(getString(R.string.expiry_date));

            // The request starts only after the labels are set, so the screen is fully labelled
            // while the dialog is up.
            getCarDetail();

        } else {

            title.setText(getString(R.string.statistics));
            ratingLayout.setVisibility(View.VISIBLE);

            makeText.setText(getString(R.string.total_earning));
            typeText.setText(getString(R.string.month_earning));
            capacityText.setText(getString(R.string.week_earning));
            plateText.setText(getString(R.string.today_earning));
            insuranceText.setText(getString(R.string.last_bill));
            expiryText.setText(getString(R.string.total_booking));
            ratingText.setText(getString(R.string.rating));

            getStatisticsData();
        }

        // finish leaves this screen and returns to whatever is below it in the task.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts the session data to the statistics endpoint and fills the value views with earnings,
     * bookings and the rating bar.
     */
    private void getStatisticsData() {
        // When offline, no request is sent and no progress dialog is shown; only a no-internet
        // alert appears.
        if (detector.isConnectingToInternet()) {

            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();

            String url = "http://203.0.113.10/driverapi/statisticsdata";
            StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissing first means any alert raised below is not hidden behind the
                    // progress dialog.
                    mDialog.dismiss();
                    Log.d(TAG + " Statistics", response);
                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        // All three keys are read before status is checked, so a reply missing any
                        // of them throws JSONException and ends in the generic alert, even when
                        // the status is 1.
                        String invalidResponse = mObject.getString("response_invalid");

                        if (status == 1) {
                            // response_data is read as text and parsed again, which accepts either
                            // a nested JSON object or a JSON-encoded string. statistics is handled
                            // the same way.
                            String data = mObject.getString("response_data");
                            Log.d(data, data);
                            JSONObject dataObject = new JSONObject(data);

                            String statistics = dataObject.getString("statistics");

                            JSONObject stObject = new JSONObject(statistics);

                            String lastBill = stObject.getString("last_bill");
                            String avgRating = stObject.getString("avg_rating");
                            String totalBooking = stObject.getString("total_booking");
                            String totalEarning = stObject.getString("total_earning");
                            String totalWeekEarning = stObject.getString("total_week_earning");
                            String totalMonthEarning = stObject.getString("total_month_earning");
                            String totalTodaysEarning = stObject.getString("total_todays_earning");

                            // getString turns a JSON null into the text "null", and that case
                            // shows zero. Example: last_bill 250 gives "RS250"; a null gives
                            // "RS0".
                            if (!lastBill.equals("null")) insurance.setText(String.format("%s%s", "RS", lastBill));
                            else insurance.setText(String.format("%s0", "RS"));

                            // The rating bar takes the parsed float, so "4.5" shows four and a
                            // half stars and a null shows none.
                            if (!avgRating.equals("null")) rating.setRating(Float.valueOf(avgRating));
                            else rating.setRating(Float.valueOf("0.0"));

                            if (!totalBooking.equals("null")) expiryDate.setText(totalBooking);
                            else expiryDate.setText("0");

                            if (!totalEarning.equals("null")) carMake.setText(String.format("%s%s", "RS", totalEarning));
                            else carMake.setText(String.format("%s0", "RS"));

                            if (!totalWeekEarning.equals("null")) capacity.setText(String.format("%s%s", "RS", totalWeekEarning));
                            else capacity.setText(String.format("%s0", "RS"));

                            if (!totalMonthEarning.equals("null")) carType.setText(String.format("%s%s", "RS", totalMonthEarning));
                            else carType.setText(String.format("%s0", "RS"));

                            if (!totalTodaysEarning.equals("null")) plate.setText(String.format("%s%s", "RS", totalTodaysEarning));
                            else plate.setText(String.format("%s0", "RS"));

                        } else {
                            // response_invalid "1" routes to the local showAlert, whose OK button
                            // logs the driver out. Any other failed status just shows the server
                            // message.
                            if (invalidResponse.equals("1"))
                                showAlert(CarDetail.this, getString(R.string.message), message);
                            else
                                CommonMethods.showAlert(CarDetail.this, getString(R.string.message), message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when the reply is not JSON or lacks any expected key.
                        CommonMethods.showAlert(CarDetail.this, getString(R.string.attention),
                                getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissing here as well means the dialog never stays up after a network
                    // error or timeout.
                    mDialog.dismiss();
                    Log.d(TAG + " Statistics", error.toString());
                    CommonMethods.showAlert(CarDetail.this, getString(R.string.attention),
                            getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the body and sends these pairs as a
                    // form-encoded POST. An absent preference is sent as an empty string.
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("device_type", "1");
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    mParams.put("request_date", CommonMethods.getDateAndTime());
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    // Sends the device's zone ID, for example "Asia/Kolkata", so the server can
                    // tell which local day "today" is.
                    mParams.put("driver_timezone", TimeZone.getDefault().getID());
                    // only the parameter names are logged, never the session token
                    Log.d(TAG + " Statistics", mParams.keySet().toString());
                    return mParams;
                }
            };
            // One retry with a backoff multiplier of 1, so the retry waits the same timeout. A
            // slow POST can therefore reach the server twice.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1));
            // Adding to the app-wide queue returns at once; the listeners later run on the main
            // thread.
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet),
                    getString(R.string.internet_toast));
        }
    }

    /**
     * Posts the session data to the car detail endpoint and fills the value views from the profile
     * object in the reply.
     */
    private void getCarDetail() {
        if (detector.isConnectingToInternet()) {

            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();

            String url = "http://203.0.113.10/driverapi/getcardetail";

            StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Logged before the dismiss, unlike the statistics reply; the order has no
                    // effect on the result.
                    Log.d(TAG, response);
                    mDialog.dismiss();
                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        String invalidResponse = mObject.getString("response_invalid");

                        if (status == 1) {
                            String data = mObject.getString("response_data");

                            JSONObject dObject = new JSONObject(data);

                            String profile = dObject.getString("profile");

                            JSONObject pObject = new JSONObject(profile);
                            // Each field shows blank instead of the text "null" when the server
                            // sends a JSON null.
                            if (!pObject.getString("vehicle_make_title").equals("null"))
                                carMake.setText(pObject.getString("vehicle_make_title"));
                            else carMake.setText("");

                            if (!pObject.getString("vehicle_type").equals("null"))
                                carType.setText(pObject.getString("vehicle_type"));
                            else carType.setText("");

                            if (!pObject.getString("seating").equals("null"))
                                capacity.setText(pObject.getString("seating"));
                            else capacity.setText("");

                            // The plate view, labelled licence_plate in this mode, is filled from
                            // driver_license_no.
                            if (!pObject.getString("driver_license_no").equals("null"))
                                plate.setText(pObject.getString("driver_license_no"));
                            else plate.setText("");

                            if (!pObject.getString("vehicle_insurance_no").equals("null"))
                                insurance.setText(pObject.getString("vehicle_insurance_no"));
                            else insurance.setText("");

                            if (!pObject.getString("vehicle_insurance_expiry_dt").equals("null"))
                                expiryDate.setText(pObject.getString("vehicle_insurance_expiry_dt"));
                            else expiryDate.setText("");

                        } else {
                            if (invalidResponse.equals("1"))
                                showAlert(CarDetail.this, getString(R.string.message), message);
                            else
                                CommonMethods.showAlert(CarDetail.this, getString(R.string.message), message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(CarDetail.this, getString(R.string.attention),
                                getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    Log.d(TAG, error.toString());
                    CommonMethods.showAlert(CarDetail.this, getString(R.string.attention),
                            getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    // Sends only language, session and device type. Unlike the statistics request,
                    // there is no request_date or driver_timezone.
                    mParams.put("device_type", "1");
                    // only the parameter names are logged, never the session token
                    Log.d(TAG, mParams.keySet().toString());
                    return mParams;
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1));
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet),
                    getString(R.string.internet_toast));
        }
    }

    /**
     * Shows a message whose only button logs the driver out, and is used only when the server
     * flags the reply with response_invalid "1".
     */
    private void showAlert(Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it, and OK is the only way out.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Clears every stored preference, session_token and app_language included, so
                // later requests send empty values until they are stored again.
                mHelper.clearAllPref();

                // LatLongService is stopped here so it does not keep running after the logout.
                stopService(new Intent(CarDetail.this, LatLongService.class));

                Intent intent = new Intent(CarDetail.this, Splash.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back
                // from Splash cannot return to screens of the old session.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                // Called right after finish, so these animations replace the default closing
                // transition.
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            }
        });
        alert.show();
    }
}
