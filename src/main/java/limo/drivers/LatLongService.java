/*
 * Publishes the driver's position at a fixed interval through the shared Pubnub client, while the
 * user_login preference is true. The mode is read from service_rq_tp once, when the timer is
 * created. With "1" it sends the id, Home's coordinates and the channel every 45 s; with "5" it
 * sends profile fields and stored coordinates every 10 s; with any other value nothing is
 * scheduled. onCreate and onStart both try to start the timer, the null check lets only the first
 * succeed, and onDestroy cancels it.
 */
package limo.drivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.util.Timer;
import java.util.TimerTask;

import limo.drivers.fragments.Home;
import limo.drivers.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LatLongService extends Service {


    private static final String TAG = LatLongService.class.getName();
    private PrefsHelper mHelper;
    private Pubnub pubnub;
    /**
     * A non-null timer means setup has already run. onDestroy sets it back to null.
     */
    private Timer myTimer_publish;
    private TimerTask myTimerTask_publish;

    public LatLongService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only used through startService; binding to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // The client is created in LimoDriver.onCreate, which runs before any service's onCreate.
        pubnub = LimoDriver.getInstancePubnub();
        mHelper = new PrefsHelper(this);
        startPublishingWithTimer();
    }

    /**
     * publish message at a channel
     * @param channel
     * @param message
     */
    public void publishLocation(String channel,JSONObject message){

        // When user_login is false or absent, the message is dropped without being sent. Both
        // callbacks only print the outcome.
        boolean isUserLogin = mHelper.getPref("user_login", false);

        if (isUserLogin) {

            Callback callback = new Callback() {
                @Override
                public void successCallback(String channel, Object response) {
                    System.out.println(response.toString());
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                    System.out.println(error.toString());
                }
            };
            pubnub.publish(channel, message, callback);
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Runs on every startService call after the first. The timer guard makes these calls only
        // log.
        startPublishingWithTimer();
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private void startPublishingWithTimer() {

        // Read once here; a later change to service_rq_tp has no effect until the service is
        // destroyed and created again.
        final String rqTp=mHelper.getPref("service_rq_tp","");
        if (myTimer_publish != null) {
            Log.d(TAG, "Timer already started");
        } else {
            myTimer_publish = new Timer();
            if(rqTp.equals("1")){

                myTimerTask_publish = new TimerTask() {
                    @Override
                    public void run() {
                        // A value of 0.0 on either axis is treated as having no position yet, and
                        // that tick is skipped.
                        if(Home.latitude != 0.0 && Home.longitude != 0.0){
                            JSONObject mObject = new JSONObject();
                            try {
                                mObject.put("rq_tp",rqTp);
                                mObject.put("id",mHelper.getPref("user_id",""));
                                mObject.put("lt", Home.latitude);
                                mObject.put("lg", Home.longitude);
                                mObject.put("chn",mHelper.getPref("pubnub_channel",""));
                                Log.d(TAG+" Publish ",mObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If a put fails, the object is still published with the fields filled
                            // so far.
                            publishLocation(mHelper.getPref("server_channel",""),mObject);
                        }
                        else {
                            Log.d(TAG,getString(R.string.no_location_view));
                        }
                    }
                };
                // No initial delay, then every 45000 ms.
                myTimer_publish.schedule(myTimerTask_publish, 0, 45000);

            }else if(rqTp.equals("5")){

                myTimerTask_publish = new TimerTask() {
                    @Override
                    public void run() {
                        // This check uses Home's fields, but the payload sends the driver_latitude
                        // and driver_longitude preference strings.
                        if(Home.latitude != 0.0 && Home.longitude != 0.0){
                            JSONObject mObject = new JSONObject();
                            try {
                                mObject.put("rq_tp",rqTp);
                                mObject.put("email", mHelper.getPref("email", ""));
                                mObject.put("mobile", mHelper.getPref("mobile", ""));
                                mObject.put("st", mHelper.getPref("status", ""));
                                mObject.put("name", mHelper.getPref("user_name", ""));
                                mObject.put("lt", mHelper.getPref("driver_latitude", ""));
                                mObject.put("lg", mHelper.getPref("driver_longitude", ""));
                                mObject.put("bearing", mHelper.getPref("bearing", ""));
                                mObject.put("appointment_id", mHelper.getPref("appointment_id", ""));
                                Log.d(TAG+" Publish ",mObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            publishLocation(mHelper.getPref("server_channel",""),mObject);
                        }
                        else {
                            Log.d(TAG,getString(R.string.no_location_view));
                        }
                    }
                };
                // No initial delay, then every 10000 ms.
                myTimer_publish.schedule(myTimerTask_publish, 0, 10000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"service stopped");
        // Cancelling the timer ends its thread, so no publish runs after the service is destroyed.
        if (myTimer_publish != null) {
            myTimer_publish.cancel();
            myTimer_publish = null;
        }
        if (myTimerTask_publish != null) {
            myTimerTask_publish.cancel();
            myTimerTask_publish = null;
        }

    }

}
