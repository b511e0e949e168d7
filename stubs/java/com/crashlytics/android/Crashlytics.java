// Stand-in for the crash-reporting kit (no registry serves it): started by Fabric, reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
