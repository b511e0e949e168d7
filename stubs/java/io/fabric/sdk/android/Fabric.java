// Stand-in for the crash-reporting SDK's entry point (no registry serves it). It starts nothing
// and reports nothing: crash reporting is a service that isn't here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
