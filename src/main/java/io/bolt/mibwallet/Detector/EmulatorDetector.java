package io.bolt.mibwallet.Detector;

import android.content.Context;

public class EmulatorDetector implements IDetector {
    private IDetector[] detectors;
    private int completedCount;

    private boolean finished;

    public EmulatorDetector(IDetector... detectors) {
        this.detectors = detectors;
    }

    @Override
    public void detect(Context context, final Callback callback) {
        completedCount = 0;
        finished = false;
        // Reports true at the first positive result, or the first error. Otherwise it reports the
        // last result once every detector has answered. With zero detectors nothing is reported.
        Callback internal = new Callback() {
            @Override
            public void onDetect(boolean isDetected) {
                completedCount++;

                if (isDetected && !finished) {
                    callback.onDetect(true);
                    finished = true;
                    return;
                }

                if (completedCount == detectors.length && !finished) {
                    callback.onDetect(isDetected);
                    finished = true;
                }
            }

            @Override
            public void onError(Exception e) {
                if (!finished) {
                    callback.onError(e);
                    finished = true;
                }
            }
        };

        for(IDetector detector: detectors) {
            detector.detect(context, internal);
        }
    }
}
