/*
 * Stateless static helpers shared by the screens. None of them keep anything between calls, so
 * they can be used from any activity in any order. The two date helpers share SERVER_DATE_FORMAT,
 * so the text getDateAndTime produces is the same format that getConvertedDate parses.
 */
package limo.drivers.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import limo.drivers.R;

public class CommonMethods {

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void changeStatusBarColor(Activity activity, String color) {
        // setStatusBarColor exists from Lollipop, so on older versions the call does nothing.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, which is
        // why callers pass a form like "#000000".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }

    public static Typeface headerFont(Context context) {
        // The context is not used; every call returns the plain system sans-serif.
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    /**
     * The OK button has no listener, so it only closes the dialog. This AppCompat builder needs a
     * context with an AppCompat theme.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused there is no window token to hide from, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* the server's yyyy-MM-dd HH:mm:ss as e.g. 05 Mar 2026, 02:30 PM; a date it can't read stays as it is */
    public static String getConvertedDate(String serverDate) {
        try {
            // Locale.ENGLISH keeps month names and AM/PM in English on any device.
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls into the next year instead of failing.
            Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(serverDate);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }

    public static double getDistanceInKilometers(double metres) {
        // 2500 metres gives 2.5, with no rounding.
        return metres / 1000;
    }

    public static String getDateAndTime() {
        // Uses the device clock and the default time zone.
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name. From API 26 getRunningServices lists only the
        // caller's own services, which is enough for checking this app's service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmailValid(String email) {
        // The pattern must match the whole string, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
