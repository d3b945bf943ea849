/*
 * Shows an OTP entry screen for password reset. It reads the mobile number, country code and an
 * OTP from the launching intent and pre-fills the OTP field. On Next it posts the entered OTP with
 * the mobile to the verifyotp endpoint. A success reply carries a driver_id, which is forwarded
 * with the OTP to ResetPassword; any other status shows the server message. A link inside the
 * prompt text calls forgotPassword, which posts mobile and country code to the forgot-password
 * endpoint again; status 0 there replaces the whole task with NumberNotFound. Both requests share
 * one non-cancelable progress dialog, the app-wide Volley queue and the same retry policy.
 */
package limo.drivers.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

import limo.drivers.LimoDriver;
import limo.drivers.NumberNotFound;
import limo.drivers.R;
import limo.drivers.ResetPassword;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends AppCompatActivity {

    private EditText etOtp;
    private String countryCode;
    private String mobile;
    /**
     * Starts as the OTP passed in by the intent and is overwritten with the field's text each time
     * Next is tapped with non-empty input.
     */
    private String OTP;
    /**
     * A single dialog is reused by both requests. setCancelable(false) in init means only a
     * response or error callback closes it.
     */
    private ProgressDialog mDialog;
    private TextView title;
    private PrefsHelper mHelper;
    private Context context;
    private ConnectionDetector detector;

    private String TAG = SendActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        init();
    }

    /**
     * All fields are assigned here before any listener can fire, so the click handlers and request
     * callbacks can rely on context, mHelper, mDialog and detector being non-null.
     */
    private void init() {

        context=this;
        mHelper=new PrefsHelper(context);
        mDialog=new ProgressDialog(context);
        detector=new ConnectionDetector(context);
        CommonMethods.changeStatusBarColor(this, "#000000");
        mDialog.setCancelable(false);
        // The three extras keyed mobile, cCode and otp are read once. Any missing extra leaves its
        // field null, and a null mobile or country code is then sent as a request parameter.
        mobile   = getIntent().getStringExtra("mobile");
        countryCode   = getIntent().getStringExtra("cCode");
        OTP   = getIntent().getStringExtra("otp");
        title = (TextView) findViewById(R.id.title);
        Button next = (Button) findViewById(R.id.next);
        etOtp = (EditText) findViewById(R.id.user_name);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView notOtp  = (TextView) findViewById(R.id.notOtp);
        TextView emailSent = (TextView) findViewById(R.id.email_sent);
        TextView checkEmail = (TextView)findViewById(R.id.check_email);
        // Pre-filling with the intent's OTP lets the user tap Next without typing; if the extra
        // was absent, the field starts empty.
        etOtp.setText(OTP);

        next.setTypeface(CommonMethods.headerFont(this));
        title.setTypeface(CommonMethods.headerFont(this));
        emailSent.setTypeface(CommonMethods.headerFont(this));
        checkEmail.setTypeface(CommonMethods.headerFont(this));
        notOtp.setTypeface(CommonMethods.headerFont(this));

        SpannableString ss=new SpannableString(getResources().getString(R.string.dnt_get_otp));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Uses the intent's mobile and country code, not anything typed on this screen.
                forgotPassword(mobile, countryCode);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#333333"));
            }
        };

        // Characters 53-63 of the prompt become a link that requests a new OTP
        ss.setSpan(clickableSpan, 53, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span covers the same 53–63 range as the clickable span, so the link text is
        // coloured while the span's own draw state adds the underline and its dark colour.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f1ab1e")), 53, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        notOtp.setText(ss);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan,
        // and the link would do nothing.
        notOtp.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the TextView from painting a coloured box behind the link
        // while it is pressed.
        notOtp.setHighlightColor(Color.TRANSPARENT);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a completely empty field is rejected. Any other text, including spaces, is
                // sent unchanged to the server.
                if (etOtp.getText().toString().equalsIgnoreCase("")) {
                    CommonMethods.showAlert(context, getString(R.string.message),getString(R.string.valid_otp));
                } else {
                    OTP = etOtp.getText().toString();
                    // The title is switched before the request is sent, so it changes even when
                    // verification later fails.
                    title.setText(R.string.otp_sent);
                    CheckOtp(OTP,mobile);
                }
            }
        });
    }

    /**
     * Posts mobile, country code and app language to BASE_URL + FORGOT_PASSWORD. It is reached
     * only from the link in the prompt, and it does nothing but show an alert when there is no
     * connection.
     */
    private void forgotPassword(final String mobile, final String cCode) {

        if(detector.isConnectingToInternet())
        {   mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();

            StringRequest mRequest=new StringRequest(Request.Method.POST, Constants.BASE_URL + Constants.FORGOT_PASSWORD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The dialog is dismissed before parsing, so it closes whether the JSON is
                    // valid or a JSONException is thrown.
                    mDialog.dismiss();

                    Log.d(TAG,response);
                    try {
                        JSONObject mObject=new JSONObject(response);

                        int status = mObject.getInt(Constants.RESPONSE_STATUS);
                        String message = mObject.getString(Constants.RESPONSE_MSG);

                        // In this endpoint, status 0 is the case that navigates; every other
                        // status, including success, only shows the server's message. For example,
                        // a reply of status 1 with message "sent" shows "sent" and keeps this
                        // screen open.
                        if (status==0)
                        {
                            Intent i = new Intent(SendActivity.this, NumberNotFound.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the current task,
                            // so back from NumberNotFound cannot return here or to earlier
                            // screens.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(i);

                            finish();
                            overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

                        }
                        else
                        {
                            CommonMethods.showAlert(SendActivity.this, getString(R.string.message), message);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A missing status or message key also throws JSONException and ends up at
                        // this generic alert.
                        CommonMethods.showAlert(SendActivity.this, getString(R.string.attention),getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    mDialog.dismiss();
                    Log.d(TAG,error.toString());
                    CommonMethods.showAlert(SendActivity.this, getString(R.string.attention),getString(R.string.something_wrong) );

                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the request body. The language
                    // preference is read at that moment, and an empty string is sent when it was
                    // never stored.
                    HashMap<String, String> mParams=new HashMap<String, String>();

                    mParams.put(Constants.MOBILE, mobile);
                    mParams.put(Constants.COUNTRY_CODE, cCode);
                    mParams.put("language",mHelper.getPref(Constants.APP_LANGUAGE,""));

                    Log.d(TAG,mParams.toString());
                    return mParams;
                }
            };
            // The initial timeout is 30000 ms, with one retry and a multiplier of 1. Volley grows
            // the timeout by timeout × multiplier, so the retry waits 30000 + 30000 × 1 = 60000
            // ms, and a request can take about 90 s before the error listener runs.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,1,1));
            // The shared queue held by LimoDriver runs the request off the main thread and
            // delivers both callbacks back on it, which is why the dialog and alerts can be
            // touched directly.
            LimoDriver.getRequestQueue().add(mRequest);
        }
        else
        {
            CommonMethods.showAlert(this, getString(R.string.no_internet),getString(R.string.internet_toast));
        }
    }

    /**
     * Posts otp, mobile and language to BASE_URL + "verifyotp"; the country code is not sent. The
     * endpoint name is written inline here rather than taken from Constants.
     */
    private void CheckOtp(final String otp, final String mobile) {

        if(detector.isConnectingToInternet())
        {

            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();

            StringRequest mRequest=new StringRequest(Request.Method.POST, Constants.BASE_URL + "verifyotp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d(TAG,response);
                    mDialog.dismiss();
                    try {
                        JSONObject mObject=new JSONObject(response);

                        int status = mObject.getInt(Constants.RESPONSE_STATUS);
                        String message = mObject.getString(Constants.RESPONSE_MSG);

                        // Here status 1 means the OTP was accepted. Only then is response_data
                        // read; any other status shows the message and leaves the user on this
                        // screen to retry.
                        if (status==1)
                        {
                            JSONObject mJson= mObject.getJSONObject(Constants.RESPONSE_DATA);

                            // A missing driver_id or response_data object throws JSONException and
                            // shows the generic error instead of navigating.
                            String cusID = mJson.getString("driver_id");

                            // The driver id travels under the extra key cusID, alongside the
                            // verified OTP. This activity is not finished, so back from
                            // ResetPassword returns to it.
                            startActivity(new Intent(context, ResetPassword.class).putExtra("cusID",cusID).putExtra("otp",otp));
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        }
                        else
                        {
                            CommonMethods.showAlert(context, getString(R.string.message), message);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        CommonMethods.showAlert(context, getString(R.string.attention),getString(R.string.something_wrong) );
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    mDialog.dismiss();
                    Log.d(TAG,error.toString());
                    CommonMethods.showAlert(context, getString(R.string.attention),getString(R.string.something_wrong) );

                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams=new HashMap<String, String>();

                    // The literal keys otp and mobile are used here. The value "mobile" equals
                    // Constants.MOBILE, so the server receives the same parameter name as in
                    // forgotPassword.
                    mParams.put("otp", otp);
                    mParams.put("mobile", mobile);
                    mParams.put("language",mHelper.getPref(Constants.APP_LANGUAGE,""));
                    return mParams;
                }
            };
            // Same policy as forgotPassword: the first attempt waits 30000 ms and the single retry
            // waits 60000 ms.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,1,1));
            LimoDriver.getRequestQueue().add(mRequest);
        }
        else
        {
            CommonMethods.showAlert(context, getString(R.string.no_internet),getString(R.string.internet_toast));
        }
    }

}
