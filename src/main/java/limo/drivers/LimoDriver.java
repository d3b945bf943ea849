package limo.drivers;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.pubnub.api.Pubnub;

import io.fabric.sdk.android.Fabric;

public class LimoDriver extends Application {

    private static Pubnub pubnub;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY");
        pubnub.setUUID("DRI_trip" + Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }
    public static Pubnub getInstacePubnub(){

        return pubnub;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
