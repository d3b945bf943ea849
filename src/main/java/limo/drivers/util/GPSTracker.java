/*
 * Registers itself in the constructor for updates from every enabled provider, then keeps whatever
 * fix arrives, so the getters return the newest location from any provider. canGetLocation
 * reflects only whether a provider was enabled at construction. It is never recomputed, because
 * the empty provider callbacks leave it unchanged when providers are switched later.
 */
package limo.drivers.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import limo.drivers.R;

/* The device's location from the LocationManager: the last known fix, kept current by updates. */
public class GPSTracker implements LocationListener {

    /**
     * An update comes at most every 10 seconds and only after at least 10 metres of movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 10000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network is asked before GPS, so when both hold a last fix the GPS one overwrites it.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // Set as soon as any provider is enabled, even with no last fix yet; the
                    // getters then return 0.0 until onLocationChanged runs.
                    canGetLocation = true;
                    // Without a Looper argument, the calling thread must have one. Home builds the
                    // tracker on the main thread.
                    manager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the permission the flag is cleared and location stays as it was.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // 0.0 stands for no fix yet; the same holds for longitude.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gps_settings)
                .setMessage(R.string.gps_disabled)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from mContext. When that context is an activity, as Home passes,
                        // no NEW_TASK flag is needed.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
