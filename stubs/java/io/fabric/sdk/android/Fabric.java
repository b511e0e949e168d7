// Stand-in for the crash-reporting SDK's entry point (no registry serves it). It keeps the kits
// it was started with and reports nothing: crash reporting is a service that isn't here.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
