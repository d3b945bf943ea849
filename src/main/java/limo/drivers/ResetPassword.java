/*
 * Lets a driver set a new password after an OTP step. The OTP and driver ID arrive as intent
 * extras and are read in initViews. The reset button runs ValidateInputField, and only when that
 * returns null does ResetPass POST the new password together with those extras. A response_status
 * of 1 opens Login with the task cleared; any other status shows the server's own message, and
 * parse or network failures show a generic alert. The progress dialog is shown before the request
 * and dismissed in both Volley callbacks.
 */
package limo.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity {

    /**
     * Read once from the "otp" and "cusID" intent extras in initViews, then sent unchanged as the
     * "otp" and "driver_id" request params.
     */
    private String otp, cusID;
    private Context context;
    private PrefsHelper mHelper;
    private EditText etNewPass, et_confPass;
    private ProgressDialog mDialog;
    private ConnectionDetector detector;
    private String TAG = ResetPassword.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        initViews();
    }

    private void initViews() {
        context = this;
        mHelper = new PrefsHelper(context);
        CommonMethods.changeStatusBarColor(this, "#000000");
        otp = getIntent().getStringExtra("otp");
        cusID = getIntent().getStringExtra("cusID");

        mDialog = new ProgressDialog(context);
        detector = new ConnectionDetector(context);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);

        etNewPass = (EditText) findViewById(R.id.etNewPass);
        et_confPass = (EditText) findViewById(R.id.et_confPass);
        Button btnReset = (Button) findViewById(R.id.btnReset);

        title.setTypeface(CommonMethods.headerFont(this));
        btnReset.setTypeface(CommonMethods.headerFont(this));
        etNewPass.setTypeface(CommonMethods.headerFont(this));
        et_confPass.setTypeface(CommonMethods.headerFont(this));

        // Only the exact stored value "ar" right-aligns the two password fields; an unset
        // preference falls back to "" and keeps the layout's default gravity.
        if (mHelper.getPref("app_language", "").equals("ar")) {
            etNewPass.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            et_confPass.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means every rule passed; otherwise it is the message of the first
                // rule that failed.
                String message = ValidateInputField();
                if (message != null) {
                    CommonMethods.showAlert(context, getString(R.string.attention), message);
                } else {
                    CommonMethods.hideKeyboard(ResetPassword.this);
                    // The confirm field is sent because validation has already proved it equals
                    // the new-password field.
                    ResetPass(et_confPass.getText().toString());
                }
            }
        });
    }

    /**
     * Checks connectivity first and, if offline, only shows an alert without queueing anything;
     * otherwise it queues a POST on the app-wide queue from LimoDriver.
     */
    private void ResetPass(final String pass) {
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();
            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/resetpassword", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    mDialog.dismiss();
                    try {
                        JSONObject mObject = new JSONObject(response);
                        // getInt and getString throw JSONException when the key is missing, so a
                        // reply without these fields lands in the catch block and shows the
                        // generic alert.
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        if (status == 1) {
                            // CLEAR_TASK together with NEW_TASK drops every activity in the task,
                            // so Back from Login cannot return to this screen or the OTP flow.
                            startActivity(new Intent(context, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                            finish();
                        } else {
                            CommonMethods.showAlert(context, getString(R.string.message), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(context, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    Log.d(TAG, error.toString());
                    CommonMethods.showAlert(context, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("otp", otp);
                    // The same value fills both "password" and "confirm_password", so the server
                    // always receives a matching pair.
                    mParams.put("password", pass);
                    mParams.put("driver_id", cusID);
                    mParams.put("confirm_password", pass);
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    return mParams;
                }
            };
            // One retry using the shared timeout, and a backoff multiplier of 1.0 so the retry
            // waits as long as the first attempt did.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(context, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }

    /**
     * Rules are checked in order and the first failure wins, and both fields need at least 8
     * characters. For example, "abc" in the first field returns the length message before the
     * confirm field is looked at. "abcdefgh" with "abcdefgi" passes every length check but returns
     * the mismatch message.
     */
    private String ValidateInputField() {
        if (etNewPass.getText().toString().isEmpty()) {
            return getString(R.string.valid_password);
        } else if (etNewPass.getText().toString().length() < 8) {
            return getString(R.string.valid_password_lenght);
        } else if (et_confPass.getText().toString().isEmpty()) {
            return getString(R.string.confirm_valid_password);
        } else if (et_confPass.getText().toString().length() < 8) {
            return getString(R.string.confirm_valid_password_length);
        } else if (!et_confPass.getText().toString().equals(etNewPass.getText().toString())) {
            return getString(R.string.password_not_match);
        }
        return null;
    }
}
