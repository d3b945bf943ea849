/*
 * Exercises driver registration on the Login screen and the country picker. Each photo field opens
 * a chooser dialog. Choosing gallery or camera starts an activity for a result, and the test feeds
 * that result back. CropImage is then run on the crop intent and its result code is returned to
 * Login. Native graphics mode makes bitmaps real, so the photos can be written and decoded and the
 * cropped file measured. The rule test fills the form row by row to fix the order in which
 * register alerts. pickCountry is also used by PasswordRecoveryTest.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import eu.janmuller.android.simplecropimage.CropImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    @Test
    public void fullRegistrationSendsFieldsAndPhotosUnderTheirNames() throws Exception {
        // Mounted external storage lets the cropped temp files be written to the external storage
        // directory, where the test reads 3temp.png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Login login = (Login) StubServerHelper.startApp();
        login.findViewById(R.id.btnGetRegScrn).performClick();
        // btnGetRegScrn switches the screen to the registration layout.
        assertTrue(login.findViewById(R.id.llRegister).isShown());
        File image = photo(login);

        // Gallery and camera are mixed across the buttons. The server's files map shows the temp
        // names 0temp.png to 3temp.png following the order of the upload buttons.
        pickPhoto(login, R.id.user_image, false, image);
        pickPhoto(login, R.id.upload_driver_license, true, image);
        pickPhoto(login, R.id.upload_car_license, false, image);
        pickPhoto(login, R.id.upload_car_picture, true, image);
        Bitmap cropped = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "3temp.png").getPath());
        // The source photo is 80 by 60, so equal width and height show the crop produced a square
        // image.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(View.VISIBLE, login.findViewById(R.id.driver_license_pick).getVisibility());
        pickPhoto(login, R.id.upload_road_permit, true, image);
        pickPhoto(login, R.id.gst_image_permit, false, image);
        assertEquals(View.VISIBLE, login.findViewById(R.id.road_permit_pic).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.gst_pic).getVisibility());

        // Valid name, email, mobile and two matching passwords; the terms box must also be checked
        // or register alerts instead.
        fill(login, "Sunil Rao", "sunil.rao@example.com", "9123456780", "newdriver1", "newdriver1");
        ((CheckBox) login.findViewById(R.id.terms_condition_check)).setChecked(true);
        login.findViewById(R.id.register).performClick();
        AlertDialog done = StubServerHelper.waitForDialog();
        assertEquals("You are registered. Please log in.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The positive button returns to the login layout and clears the form; idling the main
        // looper runs the work that button posted.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.llLogin).isShown());
        assertEquals("", ((EditText) login.findViewById(R.id.user_email)).getText().toString());

        // Index 1 is the new driver appended after the seeded one at index 0. No country was
        // picked, so the default "+91" code is sent.
        JSONObject driver = StubServerHelper.state().getJSONArray("drivers").getJSONObject(1);
        assertEquals("9123456780", driver.getString("mobile"));
        assertEquals("+91", driver.getString("country_code"));
        JSONObject files = driver.getJSONObject("files");
        // The server records each uploaded file under its form field, so the names prove each
        // photo went to its own field.
        assertEquals("0temp.png", files.getJSONObject("profile_pic").getString("filename"));
        assertEquals("1temp.png", files.getJSONObject("driver_license_pic").getString("filename"));
        assertEquals("2temp.png", files.getJSONObject("driver_car_license_pic").getString("filename"));
        assertEquals("3temp.png", files.getJSONObject("driver_car_pic").getString("filename"));
        // A positive size shows the camera-taken car picture was uploaded with content.
        assertTrue(files.getJSONObject("driver_car_pic").getInt("size") > 0);

        ((EditText) login.findViewById(R.id.user_phone)).setText("9123456780");
        ((EditText) login.findViewById(R.id.user_password)).setText("newdriver1");
        // Logging in with the new credentials proves the account works.
        login.findViewById(R.id.login_button).performClick();
        StubServerHelper.waitForNext(login, LandingActivity.class);
    }

    @Test
    public void eachRuleAlertsInOrderAndSendsNothing() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        login.findViewById(R.id.btnGetRegScrn).performClick();
        File image = photo(login);
        // With no profile picture, register alerts about it before checking any text field.
        assertEquals(login.getString(R.string.error_profile_pic), register(login));
        pickPhoto(login, R.id.user_image, false, image);
        // Each row holds name, email, mobile, password, confirmation and the expected alert. A
        // short confirmation gives the same length alert as a short password, and the last row
        // passes all text rules and reaches the driver-license photo check.
        String[][] cases = {
                {"", "a@b.co", "9123456780", "newdriver1", "newdriver1", login.getString(R.string.valid_name)},
                {"Sunil", "a@b.co", "", "newdriver1", "newdriver1", login.getString(R.string.enter_mobile)},
                {"Sunil", "a@b.co", "91234", "newdriver1", "newdriver1", login.getString(R.string.valid_mobile)},
                {"Sunil", "", "9123456780", "newdriver1", "newdriver1", login.getString(R.string.enter_email_address)},
                {"Sunil", "a@b", "9123456780", "newdriver1", "newdriver1", login.getString(R.string.valid_email)},
                {"Sunil", "a@b.co", "9123456780", "", "newdriver1", login.getString(R.string.valid_password)},
                {"Sunil", "a@b.co", "9123456780", "short", "newdriver1", login.getString(R.string.valid_password_lenght)},
                {"Sunil", "a@b.co", "9123456780", "newdriver1", "", login.getString(R.string.confirm_valid_password)},
                {"Sunil", "a@b.co", "9123456780", "newdriver1", "short", login.getString(R.string.valid_password_lenght)},
                {"Sunil", "a@b.co", "9123456780", "newdriver1", "newdriver2", login.getString(R.string.password_not_match)},
                {"Sunil", "a@b.co", "9123456780", "newdriver1", "newdriver1", login.getString(R.string.error_upload_driver_license)},
        };
        for (String[] c : cases) {
            fill(login, c[0], c[1], c[2], c[3], c[4]);
            // Joining the five inputs as the assertion message shows which row failed.
            assertEquals(c[0] + c[1] + c[2] + c[3] + c[4], c[5], register(login));
        }
        // After the text rules, the photo checks come in order (driver license, car license, car
        // picture), then the terms box.
        pickPhoto(login, R.id.upload_driver_license, false, image);
        assertEquals(login.getString(R.string.error_upload_car_license), register(login));
        pickPhoto(login, R.id.upload_car_license, false, image);
        assertEquals(login.getString(R.string.error_upload_car_image), register(login));
        pickPhoto(login, R.id.upload_car_picture, false, image);
        assertEquals(login.getString(R.string.aggree_terms), register(login));
        // Only the seeded driver exists, so no rejected attempt reached the server.
        assertEquals(1, StubServerHelper.state().getJSONArray("drivers").length());

        ((CheckBox) login.findViewById(R.id.terms_condition_check)).setChecked(true);
        fill(login, "Ravi", "other@example.com", "9876543210", "newdriver1", "newdriver1");
        // With every local rule met, the seeded driver's mobile reaches the server, which rejects
        // it as already registered.
        assertEquals("This mobile number is already registered", register(login));
    }

    @Test
    public void countryPickerSetsFlagCodeAndIsoAndCloses() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        // Picking from the login row sets the code, the ISO name and the flag drawable on that
        // row.
        pickCountry(login, R.id.country_flag, "United Kingdom");
        assertEquals("+44", ((TextView) login.findViewById(R.id.cc_picker)).getText().toString());
        assertEquals("GB", ((TextView) login.findViewById(R.id.cc_name)).getText().toString());
        assertEquals(R.drawable.flag_gb, shadowOf(((ImageView) login.findViewById(R.id.country_flag)).getDrawable()).getCreatedFromResId());

        login.findViewById(R.id.btnGetRegScrn).performClick();
        pickCountry(login, R.id.cc_pickerR, "Germany");
        assertEquals("+49", ((TextView) login.findViewById(R.id.cc_pickerR)).getText().toString());
        assertEquals("DE", ((TextView) login.findViewById(R.id.cc_nameR)).getText().toString());
        // The registration row has its own code and name fields, and picking there leaves the
        // login row's "+44" untouched.
        assertEquals("+44", ((TextView) login.findViewById(R.id.cc_picker)).getText().toString());
    }

    /**
     * Clicks the view and idles the main looper so the COUNTRY_CODE_PICKER dialog fragment shows.
     * It then clicks every list row whose text starts with the country name followed by " (".
     * Idling again must remove the fragment; if no row matched, nothing is clicked and the null
     * check fails.
     */
    static void pickCountry(Activity activity, int viewId, String country) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER");
        ListView list = picker.getDialog().findViewById(R.id.country_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(country + " (")) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER"));
    }

    /**
     * Writes a solid 80 by 60 PNG into the cache directory. The test checks that the crop comes
     * out square, which means something only because this source image is not square.
     */
    private static File photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the photo from the gallery or takes it with the camera, then lets CropImage crop it. */
    private static void pickPhoto(Login login, int buttonId, boolean camera, File image) throws Exception {
        login.findViewById(buttonId).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The camera choice is the chooser's negative button and the gallery choice is its
        // positive button.
        chooser.getButton(camera ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        // The same start is also taken off the plain started-activity queue, which keeps that
        // queue in step with the for-result queue.
        shadowOf(login).getNextStartedActivity();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            // For the camera, the photo bytes are written to the EXTRA_OUTPUT uri and the result
            // carries no data, so the app reads the image from that uri.
            Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = login.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(image.toPath()));
            }
            shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // For the gallery, the result data holds the picked file's uri.
            shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // Creating CropImage with the crop intent sets its result code, which is passed back to
        // Login as the crop result.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(login).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
    }

    /**
     * Fills the registration form; the R-suffixed ids are the registration copies of the login
     * fields.
     */
    private static void fill(Login login, String name, String email, String mobile, String password, String confirm) {
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_email)).setText(email);
        ((EditText) login.findViewById(R.id.user_phoneR)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_passwordR)).setText(password);
        ((EditText) login.findViewById(R.id.confirm_password)).setText(confirm);
    }

    /**
     * Clicks register and returns the alert text that follows.
     */
    private static String register(Login login) throws Exception {
        login.findViewById(R.id.register).performClick();
        return StubServerHelper.waitForAlert();
    }
}
