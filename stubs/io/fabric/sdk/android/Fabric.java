package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (not served), the crash-reporting service's starter: it only notes the kits
 * it was started with.
 */
public class Fabric {

    public static Fabric with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "Crash reporting stand-in started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
