/*
 * Runs onHandleIntent on the IntentService worker thread, so the blocking token call does not hold
 * up the UI.
 */
package limo.drivers;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import limo.drivers.util.Constants;
import limo.drivers.util.PrefsHelper;

/* Gets this app instance's push token and keeps it under device_token for login and signup. */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The package name is passed as the authorized entity with the GCM scope. The result
        // overwrites any token saved earlier.
        String token = InstanceID.getInstance(this).getToken(getPackageName(), InstanceID.SCOPE_GCM);
        new PrefsHelper(this).savePref(Constants.DEVICE_TOKEN, token);
    }
}
