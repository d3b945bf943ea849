/*
 * Runs the screen a driver sees at the end of a trip. On create it makes sure LatLongService is
 * running, binds the views and fetches the trip's details with a POST request, filling pickup,
 * drop-off, duration, distance, speed and fare when the reply arrives. While the screen is
 * resumed, a timer checks the network every two seconds and shows or hides a warning bar. Pressing
 * finish needs a star rating and posts it with the review text. A successful reply resets the trip
 * preferences, stops the service and opens LandingActivity. A reply with response_invalid "1"
 * leads instead to showAlert, which clears all preferences and restarts the app at Splash.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice extends AppCompatActivity {
    public static final String TAG = Invoice.class.getName();
    private TextView bookingId, durationView, distanceView, amount, dropOffAddress,pickUpAddress,speedView;
    private PrefsHelper mHelper;
    private ProgressDialog mDialog;
    private EditText tvComments;
    private String appointmentId;
    /**
     * Set from the RatingBar on each finish tap and read later by sendFeedBack's getParams, so the
     * request sends the value taken at tap time.
     */
    private float rating = 0;
    private RelativeLayout networkBar;
    private TextView networkText;
    private ConnectionDetector detector;
    private String payment_status = "0";
    private Context context;
    /**
     * A non-null timer means the network check is running; onPause nulls both fields so the next
     * onResume builds a fresh timer.
     */
    private Timer networkCheckTimer;
    private TimerTask networkCheckTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service chooses its publishing mode when its timer is first created, so starting it
        // only when it is not running avoids asking it to set up again.
        if(!CommonMethods.isServiceRunning(LatLongService.class,this)) {
            startService(new Intent(this, LatLongService.class));
            Log.d(TAG,"Service Started");
        }
        setContentView(R.layout.activity_invoice);
        init();
    }

    private void init() {
        mHelper = new PrefsHelper(this);
        mDialog = new ProgressDialog(this);
        detector = new ConnectionDetector(this);
        // Falls back to "" when no trip is stored, and that empty id is still sent to the server.
        appointmentId=mHelper.getPref("appointment_id","");
        CommonMethods.changeStatusBarColor(this, "#000000");
        amount = (TextView) findViewById(R.id.balance);
        speedView = (TextView) findViewById(R.id.speed);
        tvComments = (EditText) findViewById(R.id.review);
        Button finish = (Button) findViewById(R.id.finish);
        bookingId = (TextView) findViewById(R.id.booking_id);
        TextView title = (TextView) findViewById(R.id.title);
        durationView = (TextView) findViewById(R.id.duration);
        distanceView = (TextView) findViewById(R.id.distance);
        networkText = (TextView) findViewById(R.id.network_text);
        networkBar = (RelativeLayout) findViewById(R.id.network_bar);
        pickUpAddress = (TextView) findViewById(R.id.pick_up_address);
        TextView speedText = (TextView) findViewById(R.id.speed_text);
        dropOffAddress = (TextView) findViewById(R.id.drop_off_address);
        TextView distanceText = (TextView) findViewById(R.id.distance_text);
        TextView durationText = (TextView) findViewById(R.id.duration_text);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.customer_rating);
        // Kept so the anonymous click listener below can show a Toast without naming the outer
        // activity.
        context=this;
        // The dialog can't be dismissed by the user, so only the response or error listeners close
        // it.
        mDialog.setCancelable(false);
        title.setTypeface(CommonMethods.headerFont(this));
        amount.setTypeface(CommonMethods.headerFont(this));
        finish.setTypeface(CommonMethods.headerFont(this));
        bookingId.setTypeface(CommonMethods.headerFont(this));
        speedText.setTypeface(CommonMethods.headerFont(this));
        speedView.setTypeface(CommonMethods.headerFont(this));
        durationText.setTypeface(CommonMethods.headerFont(this));
        durationView.setTypeface(CommonMethods.headerFont(this));
        distanceView.setTypeface(CommonMethods.headerFont(this));
        distanceText.setTypeface(CommonMethods.headerFont(this));
        pickUpAddress.setTypeface(CommonMethods.headerFont(this));
        dropOffAddress.setTypeface(CommonMethods.headerFont(this));
        // Must come after every view is bound, because the response listener writes straight into
        // those fields.
        getAppointmentDetail(appointmentId);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = ratingBar.getRating();
                String feedback = tvComments.getText().toString().trim();
                // A RatingBar with no star chosen reports 0, so the tap is refused until at least
                // one star is set.
                if (rating == 0) {
                    Toast.makeText(context, "Please select rating", Toast.LENGTH_SHORT).show();
                } else {
                    // Blank or whitespace-only text is sent as "ok", so the server never gets an
                    // empty review.
                    if (feedback.equals("")) {
                        sendFeedBack(appointmentId, "ok");
                    } else {
                        sendFeedBack(appointmentId, feedback);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guard stops a second timer from being started if onResume runs while one already
        // exists.
        if (networkCheckTimer != null) {
            Log.d(TAG, "Timer already started");
        } else {
            networkCheckTimer = new Timer();
            networkCheckTask = new TimerTask() {
                @Override
                public void run() {
                    checkNetworkState();
                }
            };
            // Runs at once and then every 2000 ms on the timer's own thread, which is why
            // checkNetworkState hands its work to the UI thread.
            networkCheckTimer.schedule(networkCheckTask, 0, 2000);
            // Marks the rating screen as showing for as long as the timer runs; onPause sets it
            // back to false.
            mHelper.savePref("is_rating_open", true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling ends the timer thread, and nulling lets onResume create a new one. Both
        // fields are cleared so the pair stays in step.
        if (networkCheckTimer != null) {
            networkCheckTimer.cancel();
            networkCheckTimer = null;
        }
        if (networkCheckTask != null) {
            networkCheckTask.cancel();
            networkCheckTask = null;
        }
        mHelper.savePref("is_rating_open", false);
    }

    /**
     * Shows the blocking dialog, queues a POST with the session token, trip id and language, and
     * fills the views from response_data. When offline it only shows an alert and sends nothing.
     */
    private void getAppointmentDetail(final String appointmentID) {
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();
            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/getappointment", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();
                    Log.d(TAG, response);
                    try {
                        JSONObject mObject = new JSONObject(response);
                        // A missing key makes getInt or getString throw JSONException, which the
                        // catch below turns into a generic alert.
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        String invalidResponse = mObject.getString("response_invalid");
                        // Only status 1 counts as success. Any other value shows response_msg, and
                        // response_invalid decides which alert is used.
                        if (status == 1) {
                            String data = mObject.getString("response_data");
                            JSONObject dataObject = new JSONObject(data);
                            String pickupAddress = dataObject.getString("pick_address");
                            String drop_address = dataObject.getString("drop_address");
                            // Replaces the field with the server's id, so the finish button sends
                            // that id rather than the one read from preferences. The booking label
                            // below still shows the argument.
                            appointmentId=dataObject.getString("app_appointment_id");
                            String speed = dataObject.getString("speed");
                            String duration = dataObject.getString("duration");
                            String total_amount = dataObject.getString("total_amount");
                            String distance_in_mts = dataObject.getString("distance_in_mts");
                            bookingId.setText(getString(R.string.booking_id)+" "+appointmentID);
                            pickUpAddress.setText(pickupAddress);
                            dropOffAddress.setText(drop_address);
                            // duration is taken as whole minutes in string form. For example, 135
                            // gives hours 2 and 135 % 60 = 15, shown as "2H : 15M".
                            int time = Integer.valueOf(duration);
                            int hours = time / 60;
                            // distance_in_mts is parsed as a double and converted by
                            // CommonMethods. The pattern "##.##" then keeps at most two fraction
                            // digits: 3.14159 shows as "3.14 km" and 5.0 as "5 km".
                            double dis = CommonMethods.getDistanceInKilometers(Double.valueOf(distance_in_mts));
                            durationView.setText(hours+"H"+" : "+(time % 60)+"M");
                            amount.setText("RS "+ total_amount);
                            speedView.setText(speed);
                            distanceView.setText(String.format("%s km", new DecimalFormat("##.##").format(dis)));
                        } else {
                            // Only this case uses this class's showAlert, whose Ok button also
                            // clears preferences and restarts at Splash. Other failures use the
                            // plain CommonMethods alert.
                            if (invalidResponse.equals("1")) {
                                showAlert(Invoice.this, getString(R.string.message), message);
                            } else {
                                CommonMethods.showAlert(Invoice.this, getString(R.string.message), message);
                            }
                        }
                    } catch (JSONException e) {
                        // Covers malformed JSON and missing keys alike. The dialog is already
                        // closed at this point.
                        e.printStackTrace();
                        CommonMethods.showAlert(Invoice.this, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for timeouts, connection failures and error HTTP statuses,
                    // so the dialog must be closed here as well.
                    Log.d(TAG, error.toString());
                    mDialog.dismiss();
                    CommonMethods.showAlert(Invoice.this, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("device_type", "1");
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    mParams.put("app_appointment_id", appointmentID);
                    mParams.put("language", mHelper.getPref("app_language",""));
                    Log.d(TAG, "params: " + mParams.keySet());
                    return mParams;
                }
            };
            // Uses the app-wide socket timeout with Volley's default retry count and backoff
            // multiplier.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the single queue created in LimoDriver.onCreate, which is set before any
            // activity starts.
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }

    /**
     * Posts the rating, review and trip id. On success it resets the stored trip state and leaves
     * for LandingActivity. Offline, it only shows an alert.
     */
    private void sendFeedBack(final String appointmentId, final String reviewText) {
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();
            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/sendfeedback", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();
                    Log.d(TAG, response);
                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        String invalidResponse = mObject.getString("response_invalid");
                        if (status == 1) {
                            // Puts the stored trip back to an idle state: journey start reset to
                            // "0.0", appointment_id to "0", distance cleared, service_rq_tp to "1"
                            // and server_channel to "limo".
                            mHelper.savePref("begin_journey_lat", "0.0");
                            mHelper.savePref("begin_journey_long", "0.0");
                            mHelper.savePref("status", "1");
                            mHelper.savePref("service_rq_tp", "1");
                            mHelper.savePref("appointment_id", "0");
                            mHelper.savePref("distance", "");
                            mHelper.savePref("server_channel", "limo");
                            // Stopping the service cancels its timers. If it starts again, it
                            // reads service_rq_tp "1" and publishes every 45 s.
                            stopService(new Intent(Invoice.this,LatLongService.class));
                            Intent intent = new Intent(Invoice.this, LandingActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                            // Ends this activity so Back from LandingActivity can't return to the
                            // finished invoice.
                            finish();

                        } else {
                            if (invalidResponse.equals("1")) {
                                showAlert(Invoice.this, getString(R.string.message), message);
                            } else {
                                CommonMethods.showAlert(Invoice.this, getString(R.string.message), message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(Invoice.this, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    Log.d(TAG, error.toString());
                    CommonMethods.showAlert(Invoice.this, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("device_type", "1");
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    mParams.put("app_appointment_id", appointmentId);
                    mParams.put("language",mHelper.getPref("app_language",""));
                    // The float becomes a string through concatenation, so four stars are sent as
                    // "4.0".
                    mParams.put("rating", rating + "");
                    mParams.put("review", reviewText);
                    // Always sent as an empty string.
                    mParams.put("paid_amount", "");
                    Log.d(TAG, "params: " + mParams.keySet());
                    return mParams;
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }


    /**
     * Builds an alert that can't be cancelled, so Ok is the only way out. Ok wipes every
     * preference, stops the location service and opens Splash.
     */
    private void showAlert(final Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mHelper.clearAllPref();
                stopService(new Intent(Invoice.this,LatLongService.class));
                Intent intent = new Intent(context, Splash.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so nothing
                // from the old session stays on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.activity_open_translate,
                        R.anim.activity_close_scale);
            }
        });
        alert.show();
    }


    /**
     * Called from the timer thread. Views may only be changed on the main thread, so the check
     * runs inside runOnUiThread.
     */
    public void checkNetworkState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Having no connection is checked first, so the low-network text is only shown
                // when a connection exists but ConnectionDetector.isConnectedFast rejects it.
                if (!detector.isConnectingToInternet()) {
                    networkBar.setVisibility(View.VISIBLE);
                    networkText.setText(getString(R.string.no_internet));
                } else if (!ConnectionDetector.isConnectedFast(Invoice.this)) {
                    networkBar.setVisibility(View.VISIBLE);
                    networkText.setText(getString(R.string.lownetwork));

                } else {
                    networkBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
