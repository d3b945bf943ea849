/*
 * Thin wrapper over the private limo_driver_prefs SharedPreferences file. Every instance, on any
 * context, reads and writes that same file, so a value saved by one screen is seen by all. Writes
 * use apply, which updates memory at once and saves to disk in the background.
 */
package limo.drivers.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static final String PREFS_NAME = "limo_driver_prefs";
    private final SharedPreferences mPrefs;

    public PrefsHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getPref(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public boolean getPref(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void savePref(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void savePref(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void clearAllPref() {
        // Clears every key, including the user_login flag and the saved device token.
        mPrefs.edit().clear().apply();
    }
}
