/*
 * Shows the driver's wallet balance and a transaction list of one of two kinds, with list_type "1"
 * or "2" sent to the wallet history endpoint. onCreate runs init and then loads type "1"; the
 * Added and Deducted buttons reload with "1" or "2" and swap their highlight colours. Each
 * successful response refills the shared mList, shows the balance and saves it to the
 * "wallet_balance" preference, then attaches a fresh adapter that matches the requested type. The
 * progress dialog is not cancelable, so the screen stays blocked until a Volley callback dismisses
 * it.
 */
package limo.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import limo.drivers.model.WalletModelDriver;
import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletMain extends AppCompatActivity implements View.OnClickListener {
    private ImageView ibBack;
    private Context context;
    private Button btnAdded, btnDeducted;
    private ListView lvAmount;
    /**
     * One list shared by every request and both adapter types. It is cleared and refilled on each
     * parsed response, so it only ever holds the latest fetch.
     */
    private List<WalletModelDriver> mList;
    private TextView headerTxt, tvNoTrans, tvText, tvCurrency, tvCurrencyValue;
    private PrefsHelper mHelper;
    private ProgressDialog mDialog;
    private ConnectionDetector detector;
    private WalletAdapterAdded walletAdapterAdded;
    private WalletAdapterDeducted walletAdapterDeducted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_main);
        init();
        // Must come after init, because getWallet uses detector, mDialog and mList, which init
        // creates.
        getWallet("1");
    }

    /**
     * listType is captured by both getParams and onResponse, so the adapter type chosen always
     * matches the list_type that was requested.
     */
    private void getWallet(final String listType) {
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.please_wait));
            mDialog.show();

            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/wallethistory", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();

                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        // The value is discarded, but getString still throws if "response_msg" is
                        // missing, which sends the reply to the catch block.
                        mObject.getString("response_msg");
                        // Cleared before the status is checked, so even a failed response empties
                        // the list contents.
                        mList.clear();
                        // This key is required in every reply. When the status is not 1, the value
                        // "1" suppresses the no-transactions text and any other value shows it.
                        String invalidResponse = mObject.getString("response_invalid");
                        if (status == 1) {
                            JSONObject response_data = mObject.getJSONObject("response_data");
                            JSONArray wallet_list = response_data.getJSONArray("wallet_list");

                            // An empty wallet_list still takes this branch: it hides the
                            // no-transactions text and attaches an empty adapter.
                            for (int i = 0; i < wallet_list.length(); i++) {
                                JSONObject appObject = wallet_list.getJSONObject(i);
                                WalletModelDriver model = new WalletModelDriver();
                                model.setMessage(appObject.getString("payment_title"));
                                model.setTransactionId(appObject.getString("transaction_id"));
                                model.setAppointmentId(appObject.getString("app_appointment_id"));
                                // Each entry must have all five keys; one missing key aborts the
                                // whole loop into the catch block and leaves mList only partly
                                // filled.
                                model.setDate(CommonMethods.getConvertedDate(appObject.getString("created_dt")));
                                // The literal "SAR" prefix is joined directly to the amount
                                // string, so "50" becomes "SAR50".
                                model.setAmount("SAR" + appObject.getString("payment_amount"));
                                mList.add(model);
                            }
                            tvNoTrans.setVisibility(View.GONE);
                            tvCurrencyValue.setText(response_data.getString("total_wallet_balance"));
                            // Persisted so that other screens can read the last known balance from
                            // preferences.
                            mHelper.savePref("wallet_balance", response_data.getString("total_wallet_balance"));

                            // A new adapter is built on each response rather than reused, and the
                            // two checks are exclusive because listType is a single value.
                            if (listType.equalsIgnoreCase("1")) {
                                walletAdapterAdded = new WalletAdapterAdded(context, mList);
                                lvAmount.setAdapter(walletAdapterAdded);
                                walletAdapterAdded.notifyDataSetChanged();
                            }
                            if (listType.equalsIgnoreCase("2")) {
                                walletAdapterDeducted = new WalletAdapterDeducted(context, mList);
                                lvAmount.setAdapter(walletAdapterDeducted);
                                walletAdapterDeducted.notifyDataSetChanged();
                            }

                        } else {
                            if (!invalidResponse.equals("1")) {
                                tvNoTrans.setVisibility(View.VISIBLE);
                            }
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
                    CommonMethods.showAlert(context, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                // "device_type" is always "1" here, and the session token and language default to
                // "" when they are not stored.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("device_type", "1");
                    mParams.put("session_token", mHelper.getPref("session_token", ""));
                    mParams.put("list_type", listType);
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    return mParams;
                }
            };
            // One retry using the shared timeout, and a multiplier of 1.0 so the retry waits just
            // as long.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(context, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }

    private void init() {
        context = this;
        mList = new ArrayList<>();
        mHelper = new PrefsHelper(this);
        mDialog = new ProgressDialog(this);
        detector = new ConnectionDetector(this);
        CommonMethods.changeStatusBarColor(this, "#000000");
        btnAdded = (Button) findViewById(R.id.btnAdded);
        btnDeducted = (Button) findViewById(R.id.btnDeducted);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        btnAdded.setOnClickListener(this);
        btnDeducted.setOnClickListener(this);
        // Stops the user from dismissing the dialog and tapping again while a wallet request is
        // still in flight.
        mDialog.setCancelable(false);

        headerTxt = (TextView) findViewById(R.id.headerTxt);
        tvNoTrans = (TextView) findViewById(R.id.tvNoTrans);
        tvText = (TextView) findViewById(R.id.tvText);
        tvCurrency = (TextView) findViewById(R.id.tvCurrency);
        tvCurrencyValue = (TextView) findViewById(R.id.tvCurrencyValue);
        lvAmount = (ListView) findViewById(R.id.lvAmount);

        headerTxt.setTypeface(CommonMethods.headerFont(this));
        tvCurrency.setTypeface(CommonMethods.headerFont(this));
        tvCurrencyValue.setTypeface(CommonMethods.headerFont(this));
        btnAdded.setTypeface(CommonMethods.headerFont(this));
        btnAdded.setTypeface(CommonMethods.headerFont(this));
        btnDeducted.setTypeface(CommonMethods.headerFont(this));
        tvText.setTypeface(CommonMethods.headerFont(this));
    }

    @Override
    public void onClick(View v) {
        // The request is only queued here, so the button colours switch straight away while the
        // list updates later when the response arrives.
        switch (v.getId()) {
            case R.id.btnAdded:
                getWallet("1");
                btnAdded.setBackgroundColor(context.getResources().getColor(R.color.blue_color));
                btnAdded.setTextColor(context.getResources().getColor(R.color.white));
                btnDeducted.setBackgroundColor(context.getResources().getColor(R.color.lightgrybtn));
                btnDeducted.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case R.id.btnDeducted:
                getWallet("2");
                btnDeducted.setBackgroundColor(context.getResources().getColor(R.color.blue_color));
                btnDeducted.setTextColor(context.getResources().getColor(R.color.white));
                btnAdded.setBackgroundColor(context.getResources().getColor(R.color.lightgrybtn));
                btnAdded.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case R.id.ibBack:
                finish();
                break;
        }

    }
}
