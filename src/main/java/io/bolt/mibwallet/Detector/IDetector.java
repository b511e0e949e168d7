/*
 * A check that reports its result or error through a Callback.
 */
package io.bolt.mibwallet.Detector;

import android.content.Context;

public interface IDetector {
    void detect(Context context, Callback callback);
}
