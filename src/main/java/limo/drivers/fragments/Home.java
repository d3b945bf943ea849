/*
 * On every resume it sets a default for SERVICE_RQ_TP and either asks for fine location or builds
 * a GPSTracker. It then starts the coordinate refresh and starts LatLongService if that is not
 * already running. The refresh loop runs on a main-thread Handler and is removed in onPause, so it
 * runs only while the fragment is resumed.
 */
package limo.drivers.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;

import limo.drivers.LatLongService;
import limo.drivers.util.CommonMethods;
import limo.drivers.util.Constants;
import limo.drivers.util.GPSTracker;
import limo.drivers.util.PrefsHelper;

/* The driver's home: keeps the device's location in latitude/longitude for LatLongService, and the service running. */
public class Home extends Fragment {

    private static final int PERMISSION_FOR_LOCATION = 111;
    /**
     * 10000 ms, so the coordinates are copied from the tracker every 10 seconds.
     */
    private static final long LOCATION_REFRESH_MS = 10000;

    /**
     * Static, so code outside the fragment sees the last copied fix. Both values stay 0.0 until
     * the first copy, and the tracker itself gives 0.0 while it has no fix.
     */
    public static double latitude, longitude;

    private GPSTracker tracker;
    private final Handler handler = new Handler();
    private final Runnable refreshLocation = new Runnable() {
        @Override
        public void run() {
            // tracker stays null while the permission request is pending, so the loop only
            // reschedules itself.
            if (tracker != null && tracker.canGetLocation()) {
                latitude = tracker.getLatitude();
                longitude = tracker.getLongitude();
            }
            // Reschedules on every run, so the loop continues until onPause removes the callback.
            handler.postDelayed(this, LOCATION_REFRESH_MS);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        PrefsHelper mHelper = new PrefsHelper(getActivity());
        // Written only when empty, so a value saved elsewhere is kept.
        if (mHelper.getPref(Constants.SERVICE_RQ_TP, "").isEmpty()) {
            mHelper.savePref(Constants.SERVICE_RQ_TP, "1");
        }
        // Runtime permissions exist from API 23. Below that the manifest grant is enough and the
        // tracker is built at once.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FOR_LOCATION);
        } else {
            // Built once per fragment instance; later resumes reuse it.
            if (tracker == null) {
                tracker = new GPSTracker(getActivity());
            }
            if (!tracker.canGetLocation()) {
                tracker.showSettingsAlert();
            }
        }
        // Posted at once, so the first copy happens on this resume rather than ten seconds later.
        handler.post(refreshLocation);
        if (!CommonMethods.isServiceRunning(LatLongService.class, getActivity())) {
            getActivity().startService(new Intent(getActivity(), LatLongService.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshLocation);
    }
}
