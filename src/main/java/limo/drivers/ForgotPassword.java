/*
 * Asks for a registered mobile number and its dial code, then posts both, with the saved app
 * language, to the forgot-password endpoint. A tap on the flag or on the code text opens
 * CountryPicker, and the chosen country sets the flag image and the dial code that is sent later.
 * On status 1 the server's otp goes to SendActivity along with the mobile number and the code. Any
 * other status clears the task and opens NumberNotFound. The progress dialog is shown before the
 * request and dismissed first thing in both the success and the error callback.
 */
package limo.drivers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import java.util.Locale;
import java.util.Map;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.CountryPicker;
import limo.drivers.util.CountryPickerListener;
import limo.drivers.util.PrefsHelper;
import limo.drivers.util.SendActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ForgotPassword.class.getName();
    private EditText userPhone;
    private ImageView ccFlag;
    private TextView ccPicker;
    private PrefsHelper mHelper;
    private ProgressDialog mDialog;
    private ConnectionDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        CommonMethods.changeStatusBarColor(this, "#000000");
        mHelper = new PrefsHelper(this);
        mDialog = new ProgressDialog(this);
        // Not cancelable, so the screen stays blocked until a callback of the request dismisses
        // the dialog.
        mDialog.setCancelable(false);
        detector = new ConnectionDetector(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.forgot_password_title);
        title.setTypeface(CommonMethods.headerFont(this));
        userPhone = (EditText) findViewById(R.id.user_phone);
        ccFlag = (ImageView) findViewById(R.id.country_flag);
        ccPicker = (TextView) findViewById(R.id.cc_picker);

        // The flag and the dial-code text both fall into the final else of onClick, which opens
        // the picker.
        ccFlag.setOnClickListener(this);
        ccPicker.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than back and submit is taken as a request for the country picker, so a
        // new clickable view needs its own branch before the else.
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.submit) {
            String mobile = userPhone.getText().toString().trim();
            // Only a number that is empty after trimming is refused here; no length or digit check
            // is made, and the server decides whether the number is known.
            if (mobile.isEmpty()) {
                CommonMethods.showAlert(this, getString(R.string.attention), getString(R.string.valid_phone));
            } else {
                CommonMethods.hideKeyboard(this);
                // The dial code is read from the picker text as it stands, so whatever that text
                // holds is sent until a country is chosen.
                forgotPassword(mobile, ccPicker.getText().toString().trim());
            }
        } else {
            final CountryPicker picker = CountryPicker.newInstance(getString(R.string.selec_country));
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode) {
                    // Builds a drawable name from the ISO code, so "IN" gives flag_in.
                    // getIdentifier returns 0 when no such drawable exists.
                    ccFlag.setImageResource(getResources().getIdentifier(
                            "flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", getPackageName()));
                    ccPicker.setText(dialCode);
                    picker.dismiss();
                }
            });
            picker.show(getFragmentManager(), "COUNTRY_CODE_PICKER");
        }
    }

    private void forgotPassword(final String mobile, final String cCode) {
        // Without a connection nothing is sent and only an alert is shown.
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();
            StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.BASE_URL + Constants.FORGOT_PASSWORD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();
                    Log.d(TAG, response);
                    try {
                        JSONObject mObject = new JSONObject(response);
                        // The status must be present and be an int; a missing key throws
                        // JSONException and ends in the catch with the generic alert.
                        if (mObject.getInt(Constants.RESPONSE_STATUS) == 1) {
                            // A status-1 reply without data.otp also throws and ends in the catch,
                            // so SendActivity is only started with an otp in hand.
                            String otp = mObject.getJSONObject(Constants.RESPONSE_DATA).getString("otp");
                            startActivity(new Intent(ForgotPassword.this, SendActivity.class)
                                    .putExtra("mobile", mobile).putExtra("cCode", cCode).putExtra("otp", otp));
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        } else {
                            Intent i = new Intent(ForgotPassword.this, NumberNotFound.class);
                            // CLEAR_TASK together with NEW_TASK drops this screen and everything
                            // under it, which leaves NumberNotFound as the only activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(ForgotPassword.this, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    Log.d(TAG, error.toString());
                    CommonMethods.showAlert(ForgotPassword.this, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the request body. The language falls back
                    // to an empty string when none has been saved.
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put(Constants.MOBILE, mobile);
                    mParams.put(Constants.COUNTRY_CODE, cCode);
                    mParams.put("language", mHelper.getPref(Constants.APP_LANGUAGE, ""));
                    return mParams;
                }
            };
            // Allows one retry with a backoff multiplier of 1. If MY_SOCKET_TIMEOUT_MS is T, the
            // first try waits T and the retry waits T + T×1 = 2T, so the error callback can come
            // about 3T after sending.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1));
            // Volley delivers both callbacks on the main thread, which is why they can touch the
            // dialog and start activities directly.
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }
}
