/*
 * Drives one screen that switches between driver sign-in and driver sign-up. Sign-in checks the
 * phone and password, posts a form through the shared Volley queue and, on success, stores the
 * returned profile and session in preferences before opening LandingActivity. Sign-up needs a
 * cropped profile photo and three cropped vehicle and licence photos. Each photo is taken from the
 * gallery or the camera, copied into a fixed temp file, passed through the crop screen and then
 * marked as present. The imgType field carries the chosen photo slot through the dialog,
 * permission, camera, gallery and crop callbacks, so it must not change between the click and the
 * crop result. Registration sends a multipart upload on an AsyncTask and, on success, clears the
 * form and returns to the sign-in view.
 */
package limo.drivers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.ConnectionDetector;
import limo.drivers.util.Constants;
import limo.drivers.util.CountryPicker;
import limo.drivers.util.CountryPickerListener;
import limo.drivers.util.GPSTracker;
import limo.drivers.util.PrefsHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag used by every Log call in the activity and in RegisterUser.
     */
    public static final String TAG = Login.class.getName();

    private CheckBox termsAndConditionCheck;
    private EditText confirmPassword, userName, userEmail, userMobileR;
    private EditText userPasswordR, userPhone, userPassword;
    private ImageView carLicensePick, driverLicensePick, carPicturePick;
    /**
     * The *_image views show the picked photo for document slots 4 to 10, and the *_pic views are
     * revealed once that photo is set. onActivityResult picks both from arrays indexed by imgType
     * minus 4, so the array order must match the slot numbers assigned in onClick.
     */
    private ImageView carLicenseImage, driverLicenseImage, carPictureImage,insurance_pic,pancard_pic,aadhar_pic,puc_pic,road_permit_pic,fitness_pic,gst_pic,insurance_image, pancard_image,aadhar_image,road_permit_image,puc_image,fitness_image, gst_image;
    private ImageView userImage, ccFlag, ccFlagR,imageView;
    private TextView ccName, ccNameR, ccPicker, ccPickerR;
    private LinearLayout llLogin, llRegister;

    private Button btnGetLoginScrn, btnGetRegScrn;

    /**
     * Request codes for permission and activity results. onActivityResult and
     * onRequestPermissionsResult branch on these values, so each one must stay distinct within its
     * callback.
     */
    private static final int PERMISSION_FOR_LOCATION = 111;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 112;
    private static final int REQUEST_CODE_GALLERY = 12;
    private static final int REQUEST_CODE_TAKE_PICTURE = 11;
    private static final int REQUEST_CODE_CROP_IMAGE = 13;

    /**
     * Temp files for slots 0 to 3, assigned once in init. Every gallery copy, camera capture and
     * crop for a slot overwrites the same file, and RegisterUser uploads whatever those files hold
     * when it runs.
     */
    private File profileFile,driverLicenseFile,carLicenseFile,carPictureFile;
    private ConnectionDetector detector;
    private ProgressDialog mDialog;
    private PrefsHelper mHelper;

    /**
     * Copied from the visible picker text just before a request. Login takes the pair from
     * ccPicker and ccName, registration from ccPickerR and ccNameR, and the chosen request then
     * reads these fields.
     */
    private String countryCode;
    private String countryName;
    /**
     * Refreshed from the "device_token" preference in onResume and again right before each login
     * or registration.
     */
    private String deviceToken;
    private String name;
    private String email;
    private String mobile;
    private String phone;
    /**
     * password is shared by both flows. Each entry point overwrites it just before use, and
     * loginIntoApp later reads it in getParams and in the success handler.
     */
    private String cPassword;
    private String password;
    /**
     * Slot numbers: 0 profile, 1 driver license, 2 car license, 3 car picture, and 4 to 10 the
     * documents in the order road permit, insurance, pancard, aadhar, puc, fitness, gst. onClick
     * sets the slot, and every later step (chooser, camera, gallery copy, crop, thumbnail) reads
     * it.
     */
    private int imgType = 0;
    /**
     * Set only when the crop result for the matching slot arrives, and reset after a successful
     * sign-up. goForRegister refuses to submit until the profile flag and the three photo flags
     * are true.
     */
    private boolean isCarPicture = false;
    private boolean isDriverLicense = false;
    private boolean isCarLicense = false;
    private boolean isProfile = false;
    /**
     * Filled from GPSTracker in onResume or after the location permission is granted. If they are
     * never filled they keep Java's default of 0.0, and the requests send them as the string
     * "0.0".
     */
    private double latitude, longitude;

    private Button loginButton, register;

    private Button upload_road_permit,insurance_image_permit, pancard_image_permit, aadhar_image_permit,puc_image_permit, fitness_image_permit, gst_image_permit;
    private Button uploadCarLicense, uploadCarPicture, uploadDriverLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // init must run after setContentView, because it looks up every view in activity_login and
        // would get null otherwise.
        init();
    }

    private void init() {
        CommonMethods.changeStatusBarColor(this, "#ffffff");

        // These helpers are created before any listener is attached, because clicks and the
        // keyboard actions read mHelper, check detector and show mDialog.
        mHelper = new PrefsHelper(this);
        mDialog = new ProgressDialog(this);
        detector = new ConnectionDetector(this);

        ccName = (TextView) findViewById(R.id.cc_name);
        register = (Button) findViewById(R.id.register);
        ccPicker = (TextView) findViewById(R.id.cc_picker);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        ccFlag = (ImageView) findViewById(R.id.country_flag);
        userPhone = (EditText) findViewById(R.id.user_phone);
        userImage = (ImageView) findViewById(R.id.user_image);
        loginButton = (Button) findViewById(R.id.login_button);
        llRegister = (LinearLayout) findViewById(R.id.llRegister);
        btnGetRegScrn = (Button) findViewById(R.id.btnGetRegScrn);
        userPassword = (EditText) findViewById(R.id.user_password);
        btnGetLoginScrn = (Button) findViewById(R.id.btnGetLoginScrn);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password);

        ccNameR = (TextView) findViewById(R.id.cc_nameR);
        userName = (EditText) findViewById(R.id.user_name);
        imageView = (ImageView) findViewById(R.id.imageView);
        ccPickerR = (TextView) findViewById(R.id.cc_pickerR);
        userEmail = (EditText) findViewById(R.id.user_email);
        userImage = (ImageView) findViewById(R.id.user_image);
        ccFlagR = (ImageView) findViewById(R.id.country_flagR);
        userMobileR = (EditText) findViewById(R.id.user_phoneR);
        userPasswordR = (EditText) findViewById(R.id.user_passwordR);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        termsAndConditionCheck = (CheckBox) findViewById(R.id.terms_condition_check);
        TextView termsAndConditionText = (TextView) findViewById(R.id.terms_condition_text);
        uploadCarLicense = (Button) findViewById(R.id.upload_car_license);
        uploadCarPicture = (Button) findViewById(R.id.upload_car_picture);
        uploadDriverLicense = (Button) findViewById(R.id.upload_driver_license);

        // The generic findViewById casts implicitly to the Button fields, so the layout must hold
        // Button views for these ids or a ClassCastException is thrown here.
        upload_road_permit=findViewById(R.id.upload_road_permit);
        insurance_image_permit=findViewById(R.id.insurance_image_permit);
        pancard_image_permit=findViewById(R.id.pancard_image_permit);
        aadhar_image_permit=findViewById(R.id.aadhar_image_permit);
        puc_image_permit=findViewById(R.id.puc_image_permit);
        fitness_image_permit=findViewById(R.id.fitness_image_permit);
        gst_image_permit=findViewById(R.id.gst_image_permit);



        carLicensePick = (ImageView) findViewById(R.id.car_license_pick);
        driverLicensePick = (ImageView) findViewById(R.id.driver_license_pick);
        carPicturePick = (ImageView) findViewById(R.id.car_picture_pick);

        road_permit_image = (ImageView) findViewById(R.id.road_permit_image);
        insurance_image = (ImageView) findViewById(R.id.insurance_image);
        pancard_image = (ImageView) findViewById(R.id.pancard_image);
        aadhar_image = (ImageView) findViewById(R.id.aadhar_image);
        puc_image = (ImageView) findViewById(R.id.puc_image);
        fitness_image = (ImageView) findViewById(R.id.fitness_image);
        gst_image= (ImageView) findViewById(R.id.gst_image);

        carLicenseImage = (ImageView) findViewById(R.id.car_license_image);
        carPictureImage = (ImageView) findViewById(R.id.car_picture_image);
        driverLicenseImage = (ImageView) findViewById(R.id.driver_license_image);

        insurance_pic = (ImageView) findViewById(R.id.insurance_pic);
        pancard_pic = (ImageView) findViewById(R.id.pancard_pic);
        aadhar_pic = (ImageView) findViewById(R.id.aadhar_pic);
        puc_pic = (ImageView) findViewById(R.id.puc_pic);
        road_permit_pic=  (ImageView) findViewById(R.id.road_permit_pic);
        fitness_pic= (ImageView) findViewById(R.id.fitness_pic);
        gst_pic= (ImageView) findViewById(R.id.gst_pic);




        // Every clickable view sends its clicks to this activity's onClick, which tells them apart
        // by view id.
        ccFlag.setOnClickListener(this);
        ccPicker.setOnClickListener(this);
        register.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        btnGetRegScrn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        btnGetLoginScrn.setOnClickListener(this);
        // The progress dialog cannot be cancelled, so only the request callbacks dismiss it. A
        // request that never calls back leaves the screen blocked.
        mDialog.setCancelable(false);

        // When the "ar" language preference is set, the phone and password fields are aligned
        // right. Any other value, including the empty default, keeps the layout's gravity.
        if (mHelper.getPref("app_language", "").equals("ar")) {
            userPhone.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userMobileR.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userPasswordR.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            confirmPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // The header font is applied to the sign-in controls and the three original upload
        // buttons. The document upload buttons keep the layout font.
        register.setTypeface(CommonMethods.headerFont(this));
        userPhone.setTypeface(CommonMethods.headerFont(this));
        loginButton.setTypeface(CommonMethods.headerFont(this));
        userPassword.setTypeface(CommonMethods.headerFont(this));
        btnGetRegScrn.setTypeface(CommonMethods.headerFont(this));
        forgotPassword.setTypeface(CommonMethods.headerFont(this));
        btnGetLoginScrn.setTypeface(CommonMethods.headerFont(this));
        uploadCarLicense.setTypeface(CommonMethods.headerFont(this));
        uploadCarPicture.setTypeface(CommonMethods.headerFont(this));
        uploadDriverLicense.setTypeface(CommonMethods.headerFont(this));

        ccFlagR.setOnClickListener(this);
        userImage.setOnClickListener(this);
        ccPickerR.setOnClickListener(this);
        uploadCarLicense.setOnClickListener(this);
        uploadCarPicture.setOnClickListener(this);
        uploadDriverLicense.setOnClickListener(this);
        upload_road_permit.setOnClickListener(this);
        insurance_image_permit.setOnClickListener(this);
        pancard_image_permit.setOnClickListener(this);
        aadhar_image_permit.setOnClickListener(this);
        puc_image_permit.setOnClickListener(this);
        fitness_image_permit.setOnClickListener(this);
        gst_image_permit.setOnClickListener(this);

        String state = Environment.getExternalStorageState();
        // With external storage mounted, the photos go to its root as "0temp.png" to "3temp.png".
        // Otherwise they go to the app files directory, where the profile file is named
        // "temp.png". documentFile places slots 4 to 10 in the same directory as profileFile.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            profileFile = new File(Environment.getExternalStorageDirectory(), "0temp.png");
            driverLicenseFile = new File(Environment.getExternalStorageDirectory(), "1temp.png");
            carLicenseFile = new File(Environment.getExternalStorageDirectory(), "2temp.png");
            carPictureFile = new File(Environment.getExternalStorageDirectory(), "3temp.png");
        } else {
            profileFile = new File(getFilesDir(), "temp.png");
            driverLicenseFile = new File(getFilesDir(), "1temp.png");
            carLicenseFile = new File(getFilesDir(), "2temp.png");
            carPictureFile = new File(getFilesDir(), "3temp.png");
        }

        //for TermsAndConditions
        SpannableString ss = new SpannableString(getResources().getString(R.string.conditionn));
        // A tap opens TermsAndConditions, and the "terms" extra selects which page it shows.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(Login.this, TermsAndConditions.class).putExtra("terms", "terms-condition-passenger"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#333333"));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(Login.this, TermsAndConditions.class).putExtra("terms", "privacy-passenger"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#333333"));
            }
        };
        // The span offsets are fixed character positions in R.string.conditionn. Characters 37 to
        // 56 open the terms page, and 62 to the end open the privacy page. Editing or translating
        // that string moves the links, and a text shorter than 57 characters makes setSpan throw
        // an IndexOutOfBoundsException.
        ss.setSpan(termsSpan, 37, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacySpan, 62, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditionText.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
        // highlight hides the press flash.
        termsAndConditionText.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditionText.setHighlightColor(Color.TRANSPARENT);

        //CALL METHOD FOR IF USER PRESS DONE FROM KEYBOARD FOR LOGIN
        userPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE starts a login. Returning false still lets the keyboard run
                // its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    userPassword.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Clears focus and hides the keyboard first, so it does not cover the alert or
                    // progress dialog that follows.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    phone = userPhone.getText().toString().trim();
                    password = userPassword.getText().toString().trim();
                    goForLogin(phone, password);
                }
                return false;
            }
        });

        //CALL METHOD FOR IF USER CLICK DONE FROM KEYBOARD FOR REGISTER
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same as the login listener, but it reads the five sign-up fields and runs the
                // registration checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmPassword.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    name = userName.getText().toString().trim();
                    email = userEmail.getText().toString().trim();
                    mobile = userMobileR.getText().toString().trim();
                    password = userPasswordR.getText().toString().trim();
                    cPassword = confirmPassword.getText().toString().trim();
                    goForRegister(name, email, mobile, password, cPassword);
                }
                return false;
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single alert. The profile
     * photo comes before any text field, and the three photo flags come after the passwords. For
     * example, an empty name with no profile photo reports only the missing photo.
     */
    private void goForRegister(String name, String em, String mob, String pass, String cPass) {
        if (!isProfile) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.error_profile_pic));
        } else if (name.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_name));
        } else if (mob.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.enter_mobile));
        } else if (mob.length() < 6) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_mobile));
        } else if (em.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.enter_email_address));
        } else if (!CommonMethods.isEmailValid(em)) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_email));
        } else if (pass.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_password));
        } else if (pass.length() < 8) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_password_lenght));
        } else if (cPass.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.confirm_valid_password));
        } else if (cPass.length() < 8) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_password_lenght));
        } else if (!cPass.equals(pass)) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.password_not_match));
        } else if (!isDriverLicense) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.error_upload_driver_license));
        } else if (!isCarLicense) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.error_upload_car_license));
        } else if (!isCarPicture) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.error_upload_car_image));
        } else if (!termsAndConditionCheck.isChecked()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.aggree_terms));
        } else {
            // The country values come from the registration picker views at submit time. The
            // device token is re-read because RegistrationIntentService may have stored it since
            // onResume.
            CommonMethods.hideKeyboard(Login.this);
            countryCode = ccPickerR.getText().toString().trim();
            countryName = ccNameR.getText().toString().trim();
            deviceToken = mHelper.getPref("device_token", "");
            mDialog.setMessage(getString(R.string.signing_up));
            mDialog.show();
            // The empty string only fills the task's parameter, which doInBackground uses in its
            // log line.
            String imagePath="";
            new RegisterUser().execute(imagePath);
        }
    }

    /**
     * Finds a drawable id by field name through reflection on R.drawable. For example, "flag_in"
     * resolves when a drawable of that name exists. A missing name or any reflection error gives
     * -1 and a logged error.
     */
    private int getResId(String drawableName) {
        int resId;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(drawableName);
            resId = field.getInt(null);
        } catch (Exception e) {
            resId = -1;
            Log.e("CountryCodePicker", "Failure to get drawable id.", e);
        }
        return resId;
    }

    /**
     * Rejects an empty number and any number of 15 or more characters, so at most 14 pass:
     * "12345678901234" is accepted, while "123456789012345" shows valid_mobile. The password is
     * only checked for being non-empty.
     */
    private void goForLogin(String mobileNumber, String password) {
        if (mobileNumber.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_phone));
        } else if (mobileNumber.length() >= 15) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_mobile));
        } else if (password.isEmpty()) {
            CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.valid_password));
        } else {
            // The token and country are read fresh, because the getParams override sends these
            // fields as they are when Volley builds the body.
            deviceToken = mHelper.getPref("device_token", "");
            CommonMethods.hideKeyboard(Login.this);
            countryCode = ccPicker.getText().toString().trim();
            countryName = ccName.getText().toString().trim();
            loginIntoApp();
        }
    }

    /**
     * Uses independent id checks rather than else-if, and each id matches at most one branch. The
     * upload branches set imgType before opening the chooser, and every later pick, camera and
     * crop step relies on that value.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // Stored in fields rather than locals, because getParams and the success handler read
            // phone and password after this method returns.
            phone = userPhone.getText().toString().trim();
            password = userPassword.getText().toString().trim();
            goForLogin(phone, password);
        }

        if (view.getId() == R.id.cc_picker) {
            openCountryCodePicker();
        }
        if (view.getId() == R.id.country_flag) {
            openCountryCodePicker();
        }
        if (view.getId() == R.id.btnGetRegScrn) {
            showRegisterView();
        }
        if (view.getId() == R.id.btnGetLoginScrn) {
            showLoginView();
        }
        if (view.getId() == R.id.forgot_password) {
            startActivity(new Intent(Login.this, ForgotPassword.class));
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
        if (view.getId() == R.id.cc_pickerR) {
            openCountryCodePickerR();
        }
        if (view.getId() == R.id.country_flagR) {
            openCountryCodePickerR();
        }
        // The profile photo is slot 0. The three vehicle and licence photos are slots 1 to 3, each
        // with its own temp file.
        if (view.getId() == R.id.user_image) {
            imgType = 0;
            photoChooseOption();
        }
        if (view.getId() == R.id.upload_driver_license) {
            imgType = 1;
            photoChooseOption();
        }
        if (view.getId() == R.id.upload_car_license) {
            imgType = 2;
            photoChooseOption();
        }
        if (view.getId() == R.id.upload_car_picture) {
            imgType = 3;
            photoChooseOption();
        }

        // Slots 4 to 10 follow the same order as the document arrays in onActivityResult, so
        // imgType minus 4 selects the matching thumbnail.
        if (view.getId() == R.id.upload_road_permit) {
            imgType = 4;
            photoChooseOption();
        }
        if (view.getId() == R.id.insurance_image_permit) {
            imgType = 5;
            photoChooseOption();
        }
        if (view.getId() == R.id.pancard_image_permit) {
            imgType = 6;
            photoChooseOption();
        }
        if (view.getId() == R.id.aadhar_image_permit) {
            imgType = 7;
            photoChooseOption();
        }
        if (view.getId() == R.id.puc_image_permit) {
            imgType = 8;
            photoChooseOption();
        }
        if (view.getId() == R.id.fitness_image_permit) {
            imgType = 9;
            photoChooseOption();
        }
        if (view.getId() == R.id.gst_image_permit) {
            imgType = 10;
            photoChooseOption();
        }
        if (view.getId() == R.id.register) {
            // Reads the sign-up fields rather than the login ones, overwriting the shared password
            // field before goForRegister runs.
            name = userName.getText().toString().trim();
            email = userEmail.getText().toString().trim();
            mobile = userMobileR.getText().toString().trim();
            password = userPasswordR.getText().toString().trim();
            cPassword = confirmPassword.getText().toString().trim();
            goForRegister(name, email, mobile, password, cPassword);
        }
    }

    //THIS METHOD USED TO HIDE THE LOGIN AND SHOW THE REGISTER VIEW
    private void showRegisterView() {
        // Styles the register tab as selected and hides imageView. showLoginView undoes every one
        // of these changes, so a view toggled here needs the opposite toggle there.
        llRegister.setVisibility(View.VISIBLE);
        llLogin.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
        userImage.setVisibility(View.VISIBLE);
        btnGetLoginScrn.setTextColor(Color.parseColor("#000000"));
        btnGetRegScrn.setTextColor(Color.parseColor("#ffffff"));
        btnGetRegScrn.setBackgroundResource(R.drawable.button_back);
        btnGetLoginScrn.setBackgroundResource(R.drawable.btn_gray);
        imageView.setVisibility(View.GONE);

    }

    //THIS METHOD USED TO HIDE THE REGISTER AND SHOW THE LOGIN VIEW
    private void showLoginView() {
        // Mirror of showRegisterView. The sign-up fields and photos keep their contents while
        // hidden.
        llRegister.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        register.setVisibility(View.GONE);
        btnGetLoginScrn.setTextColor(Color.parseColor("#ffffff"));
        btnGetRegScrn.setTextColor(Color.parseColor("#000000"));
        btnGetLoginScrn.setBackgroundResource(R.drawable.button_back);
        btnGetRegScrn.setBackgroundResource(R.drawable.btn_gray);
        userImage.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /*ChoseImage Option*/
    private void photoChooseOption() {
        // The positive button is the gallery and the negative button is the camera. Both read the
        // imgType that onClick has already set.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
        alertDialog.setMessage(R.string.select_photo_from);
        alertDialog.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                takePictureFromGallery();
            }
        });
        alertDialog.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The camera path first asks for storage write under PERMISSIONS_REQUEST_CAMERA. A
                // grant returns through onRequestPermissionsResult into takePicture, which then
                // checks the camera permission itself, so up to two prompts appear one after the
                // other.
                if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSIONS_REQUEST_CAMERA);
                } else {
                    takePicture();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Asks for CAMERA if it is missing, and a grant comes back here through
     * onRequestPermissionsResult. Once granted, it launches the capture intent with its output
     * aimed at the slot's temp file, so the result handler only needs to start cropping that file.
     */
    private void takePicture() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.PERMISSIONS_REQUEST_PHONE_STORAGE_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mImageCaptureUri = null;
                String state = Environment.getExternalStorageState();
                // The output URI is attached only when external storage is mounted. The
                // "limo.driver.fileprovider" authority must match a FileProvider declared for the
                // app, and the file must lie within one of that provider's configured paths, or
                // getUriForFile throws.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (imgType == 0) {
                        mImageCaptureUri = FileProvider.getUriForFile(this, "limo.driver.fileprovider", profileFile);
                    } else if (imgType == 1) {
                        mImageCaptureUri = FileProvider.getUriForFile(this, "limo.driver.fileprovider", driverLicenseFile);
                    } else if (imgType == 2) {
                        mImageCaptureUri = FileProvider.getUriForFile(this, "limo.driver.fileprovider", carLicenseFile);
                    } else if (imgType == 3) {
                        mImageCaptureUri = FileProvider.getUriForFile(this, "limo.driver.fileprovider", carPictureFile);
                    } else {
                        // Slots 4 to 10 use documentFile. For example, imgType 7 writes to
                        // "7temp.png" next to the profile file.
                        mImageCaptureUri = FileProvider.getUriForFile(this, "limo.driver.fileprovider", documentFile());
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // From API 16 the URI goes in ClipData with a write grant, so the camera app
                    // may write to it. Below that, every activity that can handle the intent gets
                    // read and write grants on the URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clip = ClipData.newUri(getContentResolver(), "A photo", mImageCaptureUri);
                        intent.setClipData(clip);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    private void takePictureFromGallery() {
        // The gallery asks for storage write permission under its own request code, so a grant
        // reopens this method and then the picker.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSIONS_REQUEST_PHONE_STORAGE_GALLERY);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        }
    }


    /**
     * A selection sets the sign-in flag, dial code and country code. The flag drawable name is
     * "flag_" plus the lower-cased code, so "IN" gives "flag_in". The code goes into ccName, which
     * goForLogin later sends as country_name.
     */
    private void openCountryCodePicker() {
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.selec_country));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                String drawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                ccFlag.setImageResource(getResId(drawableName));
                ccPicker.setText(dialCode);
                ccName.setText(code);
                picker.dismiss();
            }
        });
        picker.show(getFragmentManager(), "COUNTRY_CODE_PICKER");
    }

    /**
     * Same as openCountryCodePicker, but it writes the registration views that goForRegister
     * reads.
     */
    private void openCountryCodePickerR() {
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.selec_country));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                String drawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                ccFlagR.setImageResource(getResId(drawableName));
                ccPickerR.setText(dialCode);
                ccNameR.setText(code);
                picker.dismiss();
            }
        });
        picker.show(getFragmentManager(), "COUNTRY_CODE_PICKER");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                if (data != null) {
                    try {
                        // Copies the picked content into the slot's temp file so the crop screen
                        // can work on a plain path. Any failure while opening or copying goes to
                        // the catch, which only logs, so no crop starts.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        if (imgType == 0) {
                            FileOutputStream fileOutputStream = new FileOutputStream(profileFile);
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            startCropImage();
                        } else if (imgType == 1) {
                            FileOutputStream fileOutputStream = new FileOutputStream(driverLicenseFile);
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            startCropImage();
                        } else if (imgType == 2) {
                            FileOutputStream fileOutputStream = new FileOutputStream(carLicenseFile);
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            startCropImage();
                        } else if (imgType == 3) {
                            FileOutputStream fileOutputStream = new FileOutputStream(carPictureFile);
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            startCropImage();
                        } else {
                            FileOutputStream fileOutputStream = new FileOutputStream(documentFile());
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            startCropImage();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "you don`t pic any image");
                    }
                } else {
                    Log.d(TAG, "you don`t pic any image");
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera has already written into the slot's file through EXTRA_OUTPUT, so
                // cropping starts without reading the returned data.
                startCropImage();
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // imgType still holds the slot chosen before the pick, and that is how the crop
                // result is routed to the right file and view.
                switch (imgType) {
                    case 0:
                        // init assigns every slot file in both storage branches, so these null
                        // tests pass once onCreate has run. The flag is what goForRegister checks.
                        if (profileFile != null) {
                            isProfile = true;
                            userImage.setVisibility(View.VISIBLE);
                            Bitmap bitmap = BitmapFactory.decodeFile(profileFile.getPath());
                            userImage.setImageBitmap(bitmap);
                        }
                        break;
                    case 1:
                        if (driverLicenseFile != null) {
                            isDriverLicense = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(driverLicenseFile.getPath());
                            driverLicenseImage.setImageBitmap(bitmap);
                            driverLicensePick.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (carLicenseFile != null) {
                            isCarLicense = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(carLicenseFile.getPath());
                            carLicenseImage.setImageBitmap(bitmap);
                            carLicensePick.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        if (carPictureFile != null) {
                            isCarPicture = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(carPictureFile.getPath());
                            carPictureImage.setImageBitmap(bitmap);
                            carPicturePick.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        // Both arrays follow the imgType order from onClick, with index imgType
                        // minus 4. Slot 4 selects road_permit_image and road_permit_pic, and slot
                        // 10 selects gst_image and gst_pic. No flag is set for these slots.
                        ImageView[] documentImages = {road_permit_image, insurance_image, pancard_image, aadhar_image, puc_image, fitness_image, gst_image};
                        ImageView[] documentPicks = {road_permit_pic, insurance_pic, pancard_pic, aadhar_pic, puc_pic, fitness_pic, gst_pic};
                        documentImages[imgType - 4].setImageBitmap(BitmapFactory.decodeFile(documentFile().getPath()));
                        documentPicks[imgType - 4].setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Points the crop screen at the slot's temp file by path, with scaling on and a 4 by 4
     * (square) aspect. Its result comes back as REQUEST_CODE_CROP_IMAGE, and then the same path is
     * decoded for the thumbnail.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        if (imgType == 0) {
            intent.putExtra(CropImage.IMAGE_PATH, profileFile.getPath());
        } else if (imgType == 1) {
            intent.putExtra(CropImage.IMAGE_PATH, driverLicenseFile.getPath());
        } else if (imgType == 2) {
            intent.putExtra(CropImage.IMAGE_PATH, carLicenseFile.getPath());
        } else if (imgType == 3) {
            intent.putExtra(CropImage.IMAGE_PATH, carPictureFile.getPath());
        } else {
            intent.putExtra(CropImage.IMAGE_PATH, documentFile().getPath());
        }
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 4);
        intent.putExtra(CropImage.ASPECT_Y, 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /* the photo of document imgType 4 (road permit) to 10 (GST), beside the other photos */
    private File documentFile() {
        // Builds the name from imgType each time it is called, for example slot 9 gives
        // "9temp.png" in profileFile's directory. It must be called while imgType still holds the
        // slot being handled.
        return new File(profileFile.getParentFile(), imgType + "temp.png");
    }

    /**
     * doInBackground sends the multipart form off the main thread, and onPostExecute runs on the
     * main thread to dismiss the dialog and act on the JSON reply. It reads the activity fields
     * that goForRegister set before execute: mobile, email, name, password, country, token and
     * location.
     */
    private class RegisterUser extends AsyncTask<String, String, String> {
        String responsedata;

        @Override
        protected String doInBackground(String... strings) {
            // The otp field is always sent as an empty value.
            String otpNumber = "";
            Log.d(TAG, strings[0] + " -- " + mobile + " -- " + otpNumber + " -- " + email + " -- " + name + " -- " + otpNumber + " -- " + latitude + " -- " + countryCode + " -- " + countryName + " -- " + longitude + " -- " + mHelper.getPref("app_language", "") + " -- " + mHelper.getPref("device_token", "") + " -- " + mHelper.getPref("device_id", ""));
            try {
                String url = "http://203.0.113.10/driverapi/signup";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The multipart body holds text parts for the account, device, location and
                // country values, followed by the four photo parts.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                entity.addPart("mobile", new StringBody(mobile));
                entity.addPart("otp", new StringBody(otpNumber));
                entity.addPart("email", new StringBody(email));
                entity.addPart("name", new StringBody(name));
                entity.addPart("device_type", new StringBody("1"));
                entity.addPart("password", new StringBody(password));
                entity.addPart("language", new StringBody(mHelper.getPref("app_language", "")));
                entity.addPart("latitude", new StringBody("" + latitude));
                entity.addPart("longitude", new StringBody("" + longitude));
                entity.addPart("device_token", new StringBody(deviceToken));
                entity.addPart("device_id", new StringBody(mHelper.getPref("device_id", "")));
                entity.addPart("stripe_account_no", new StringBody("123456"));
                entity.addPart("country_name", new StringBody(countryName));
                entity.addPart("country_code", new StringBody(countryCode));
                entity.addPart("gender", new StringBody("1"));

                // A file of length zero is sent as an empty text part instead of a file part, and
                // File.length also reports zero for a missing file. Otherwise the file's contents
                // are attached under the server field name.
                if (profileFile.length() == 0) {
                    entity.addPart("profile_pic", new StringBody(""));
                } else {
                    entity.addPart("profile_pic", new FileBody(profileFile));
                }
                if (driverLicenseFile.length() == 0) {
                    entity.addPart("driver_license_pic", new StringBody(""));
                } else {
                    entity.addPart("driver_license_pic", new FileBody(driverLicenseFile));
                }
                if (carLicenseFile.length() == 0) {
                    entity.addPart("driver_car_license_pic", new StringBody(""));
                } else {
                    entity.addPart("driver_car_license_pic", new FileBody(carLicenseFile));
                }
                if (carPictureFile.length() == 0) {
                    entity.addPart("driver_car_pic", new StringBody(""));
                } else {
                    entity.addPart("driver_car_pic", new FileBody(carPictureFile));
                }

                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                // Reads the whole reply body. On an IOException, responsedata stays null and null
                // is handed to onPostExecute.
                responsedata = EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                e.printStackTrace();
            }
            return responsedata;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "" + s);
            mDialog.dismiss();
            try {
                // The reply must carry an integer response_status and a string response_msg.
                // Status 1 means success, and any other value shows the server's message. A null
                // or malformed body lands in the catch, which shows the generic error.
                JSONObject mObject = new JSONObject(s);
                int status = mObject.getInt("response_status");
                String message = mObject.getString("response_msg");
                if (status == 1) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Login.this);
                    alert.setTitle(getString(R.string.message));
                    alert.setMessage(message);
                    alert.setCancelable(false);
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the user acknowledges success, the text fields, the three
                            // thumbnails, their markers and the flags are reset, and the four temp
                            // files are deleted. The next sign-up therefore has to pick every
                            // photo again.
                            userName.setText("");
                            userEmail.setText("");
                            userMobileR.setText("");
                            userPasswordR.setText("");
                            confirmPassword.setText("");
                            carLicenseImage.setImageResource(R.drawable.thu);
                            carPictureImage.setImageResource(R.drawable.thu);
                            driverLicenseImage.setImageResource(R.drawable.thu);
                            carPicturePick.setVisibility(View.GONE);
                            carLicensePick.setVisibility(View.GONE);
                            driverLicensePick.setVisibility(View.GONE);
                            isProfile = isDriverLicense = isCarLicense = isCarPicture = false;
                            if(profileFile != null){
                                profileFile.delete();
                            }
                            if(driverLicenseFile != null){
                                driverLicenseFile.delete();
                            }
                            if(carLicenseFile != null){
                                carLicenseFile.delete();
                            }
                            if(carPictureFile != null){
                                carPictureFile.delete();
                            }
                            showLoginView();
                        }
                    });
                    alert.show();

                } else {
                    CommonMethods.showAlert(Login.this, getString(R.string.message), message);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the bytes read in each pass are
     * written, so the last partial chunk is not padded. Neither stream is closed here; the callers
     * close them.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /*
    * this method is used to login in to the app
    ***/
    private void loginIntoApp() {
        // Connectivity is checked first. Without it, only an alert is shown and neither the dialog
        // nor the request starts.
        if (detector.isConnectingToInternet()) {
            mDialog.setMessage(getString(R.string.loggingin));
            mDialog.show();
            // A form-encoded POST. Volley delivers both listeners on the main thread, and both
            // dismiss the progress dialog.
            StringRequest mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/driverapi/login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    mDialog.dismiss();
                    try {
                        JSONObject mObject = new JSONObject(response);
                        int status = mObject.getInt("response_status");
                        String message = mObject.getString("response_msg");
                        if (status == 1) {
                            // response_data and profile are read as strings and parsed again.
                            // getString returns the JSON text of a nested object, so this works
                            // whether the server nests the objects or sends them string-encoded.
                            String data = mObject.getString("response_data");
                            JSONObject dataObject = new JSONObject(data);

                            // Every key is read before any preference is saved. A missing key
                            // throws JSONException, nothing is stored and the generic alert
                            // appears.
                            String sessionToken = dataObject.getString("session_token");
                            String userInfo = dataObject.getString("profile");

                            JSONObject userObject = new JSONObject(userInfo);
                            String userId = userObject.getString("driver_id");
                            String name = userObject.getString("name");
                            String email = userObject.getString("email");
                            String countryCode = userObject.getString("country_code");
                            String countryName = userObject.getString("country_name");
                            String walletBalance = userObject.getString("wallet_balance");
                            String vehicle_type_id = userObject.getString("vehicle_type_id");
                            String mobile = userObject.getString("mobile");
                            String profilePic = userObject.getString("profile_pic");
                            String vehicleMakeTitle = userObject.getString("vehicle_make_title");
                            String vehicleRegNo = userObject.getString("vehicle_reg_no");
                            String driverLicenceNo = userObject.getString("driver_license_no");
                            String licenceExpiryDate = userObject.getString("license_expiry_date");
                            String pubNubChannel = dataObject.getString("pub_chn");
                            String serverChannel = dataObject.getString("ser_chn");

                            mHelper.savePref("email", email);
                            mHelper.savePref("mobile", mobile);
                            mHelper.savePref("user_name", name);
                            mHelper.savePref("user_id", userId);
                            mHelper.savePref("user_image", profilePic);
                            // The saved password comes from the value captured from the field, not
                            // from the reply.
                            mHelper.savePref("user_password", password);
                            mHelper.savePref("country_code", countryCode);
                            mHelper.savePref("country_name", countryName);
                            mHelper.savePref("session_token", sessionToken);
                            mHelper.savePref("licence_no", driverLicenceNo);
                            mHelper.savePref("vehicletype", vehicle_type_id);
                            mHelper.savePref("vehicle_reg_no", vehicleRegNo);
                            mHelper.savePref("wallet_balance", walletBalance);
                            mHelper.savePref("pubnub_channel", pubNubChannel);
                            mHelper.savePref("licence_expiry_date", licenceExpiryDate);
                            mHelper.savePref("licence_expiry_date", licenceExpiryDate);
                            mHelper.savePref("vehicle_make_title", vehicleMakeTitle);
                            mHelper.savePref("server_channel", serverChannel);
                            // user_login is saved after every other value.
                            mHelper.savePref("user_login", true);

                            startActivity(new Intent(Login.this, LandingActivity.class));
                            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                            // finish removes this screen, so Back from LandingActivity does not
                            // return to it.
                            finish();
                        } else {
                            CommonMethods.showAlert(Login.this, getString(R.string.message), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.something_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, error.toString());
                    mDialog.dismiss();
                    CommonMethods.showAlert(Login.this, getString(R.string.attention), getString(R.string.something_wrong));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("email", phone);
                    mParams.put("password", password);
                    mParams.put("device_type", "1");
                    mParams.put("device_token", deviceToken);
                    mParams.put("country_name", countryName);
                    mParams.put("device_id", mHelper.getPref("device_id", ""));
                    mParams.put("country_code", countryCode);
                    mParams.put("longitude", "" + longitude);
                    mParams.put("latitude", "" + latitude);
                    mParams.put("language", mHelper.getPref("app_language", ""));
                    mParams.put("debug_mode", "1");
                    // keep the password out of the log
                    HashMap<String, String> logParams = new HashMap<>(mParams);
                    logParams.remove("password");
                    Log.d(TAG, logParams.toString());
                    return mParams;
                }
            };
            // Uses the socket timeout from Constants together with Volley's default retry count
            // and backoff multiplier.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is queued on the RequestQueue held by LimoDriver, which sends it.
            LimoDriver.getRequestQueue().add(mRequest);
        } else {
            CommonMethods.showAlert(Login.this, getString(R.string.no_internet), getString(R.string.internet_toast));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        deviceToken = mHelper.getPref("device_token", "");

        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FOR_LOCATION);
        } else {
            GPSTracker tracker = new GPSTracker(this);
            // When no fix is available, GPSTracker shows its settings prompt and latitude and
            // longitude keep their previous values.
            if (tracker.canGetLocation()) {
                latitude = tracker.getLatitude();
                longitude = tracker.getLongitude();
            } else {
                tracker.showSettingsAlert();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array returns before grantResults[0] is read. Only the first result is
        // checked because each request here asks for a single permission.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSION_FOR_LOCATION) {
            GPSTracker tracker = new GPSTracker(this);
            if (tracker.canGetLocation()) {
                latitude = tracker.getLatitude();
                longitude = tracker.getLongitude();
            } else {
                tracker.showSettingsAlert();
            }
        }

        // Both camera codes lead to takePicture. After the storage grant it asks for the camera
        // permission, and after the camera grant it opens the camera.
        if (requestCode == Constants.PERMISSIONS_REQUEST_PHONE_STORAGE_CAMERA && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }

        if (requestCode == Constants.PERMISSIONS_REQUEST_CAMERA && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }

        if (requestCode == Constants.PERMISSIONS_REQUEST_PHONE_STORAGE_GALLERY && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePictureFromGallery();
        }
    }

    /**
     * Returns true only on SUCCESS. A problem the user can fix shows Google's error dialog and
     * returns false. Any other problem logs a message, finishes this activity and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

}
