/* Stand-in for Fabric's kit type (see Fabric): a kit is started once by Fabric.with. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
