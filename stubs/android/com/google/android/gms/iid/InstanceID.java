/*
 * Stand-in for Google Play services' InstanceID (play-services-gcm is not served): the app
 * instance gets a random id once, kept in its own preferences, and its push token is made from
 * that id, so each call gives the same token until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    public static final String SCOPE_GCM = "GCM";
    private static final String PREFS = "stand_in_instance_id";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope) {
        return getId() + ":" + scope + ":" + Integer.toHexString(authorizedEntity.hashCode());
    }
}
