/*
 * Displays a server-provided HTML page, either the terms and conditions or the privacy policy,
 * depending on the "terms" intent extra. init sets the title from that extra and then calls
 * getTermsAndConditions. That method POSTs the language, session token and a matching identifier
 * to the pages endpoint. On success it renders the nested pages_desc HTML into the text view;
 * otherwise it shows the server message or a generic alert, and it dismisses the progress dialog
 * in both callbacks.
 */
package limo.drivers;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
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

public class TermsAndConditions extends AppCompatActivity {
    private static final String TAG = TermsAndConditions.class.getName();
    private PrefsHelper mHelper;
    private ProgressDialog mDialog;
    private ConnectionDetector detector;
    private ImageView back;
    private TextView title, termsAndConditionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        init();
    }

    private void init() {
        mHelper = new PrefsHelper(this);
        mDialog = new ProgressDialog(this);
        detector = new ConnectionDetector(this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        termsAndConditionText = (TextView) findViewById(R.id.terms_condition_text);

        CommonMethods.changeStatusBarColor(this, "#000000");

        title.setTypeface(CommonMethods.headerFont(this));
        termsAndConditionText.setTypeface(CommonMethods.headerFont(this));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The "terms" extra must be set, because equals is called on it. Only the two known
        // identifiers change the title; any other value keeps the layout's title, and the request
        // is then sent without an "identifier" param.
        String terms = getIntent().getStringExtra("terms");
        if (terms.equals("terms-condition-passenger")) {
            title.setText(getString(R.string.terms_contions));

        } else if (terms.equals("privacy-passenger")) {
            title.setText(R.string.privacy_policy);

        }
        getTermsAndConditions(terms);
    }

    private void getTermsAndConditions(final String terms) {
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();
            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/pages", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();
                    Log.d(TAG, response);

                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        if (status == 1) {
                            // getString returns a nested object as its JSON text, so re-parsing it
                            // works whether the server embeds an object or a JSON-encoded string.
                            // The same holds for "page" below.
                            String data = mObject.getString("response_data");
                            JSONObject dataObject = new JSONObject(data);
                            String page = dataObject.getString("page");
                            JSONObject pageObject = new JSONObject(page);
                            String pages_desc = pageObject.getString("pages_desc");
                            // API 24 added the flags overload of Html.fromHtml, and
                            // FROM_HTML_MODE_LEGACY matches the rendering of the older
                            // single-argument call used below that level.
                            if (Build.VERSION.SDK_INT >= 24) {
                                termsAndConditionText.setText(Html.fromHtml(pages_desc, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                termsAndConditionText.setText(Html.fromHtml(pages_desc));
                            }
                        } else {
                            CommonMethods.showAlert(TermsAndConditions.this, getString(R.string.message), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(TermsAndConditions.this, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    Log.d(TAG, error.toString());
                    CommonMethods.showAlert(TermsAndConditions.this, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    // Reads the intent extra again instead of the terms parameter, which holds the
                    // same value. The identifier sent is always one of the two literals, never the
                    // raw extra.
                    if (getIntent().getStringExtra("terms").equals("terms-condition-passenger")) {
                        mParams.put("identifier", "terms-condition-passenger");
                    } else if (getIntent().getStringExtra("terms").equals("privacy-passenger")) {
                        mParams.put("identifier", "privacy-passenger");
                    }
                    return mParams;
                }
            };
            // One retry using the shared timeout, with a backoff multiplier of 1.0 so the retry
            // gets the same timeout.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(this, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }
}
