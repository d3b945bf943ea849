/*
 * Sets up process-wide objects when the app starts: crash reporting, one Pubnub client with a
 * per-device UUID, and one Volley request queue. The static getters return null until onCreate has
 * run.
 */
package limo.drivers;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.pubnub.api.Pubnub;

import io.fabric.sdk.android.Fabric;

public class LimoDriver extends Application {

    private static Pubnub pubnub;
    private static RequestQueue requestQueue;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY");
        // Adds the device's ANDROID_ID to the prefix, so each device gets its own client UUID.
        pubnub.setUUID("DRI_trip" + Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID));
        requestQueue = Volley.newRequestQueue(this);
    }
    public static Pubnub getInstancePubnub(){

        return pubnub;
    }
    /* one request queue for the whole app: its worker threads are started once, not per request */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes from
        // secondary dex files can load there.
        MultiDex.install(this);
    }
}
