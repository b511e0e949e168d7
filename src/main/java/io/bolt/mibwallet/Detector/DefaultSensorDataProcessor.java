/*
 * Decides whether a run of three-axis sensor samples looks emulated. It counts the samples that
 * match the first sample exactly on at least minAxes axes, then compares their share of all
 * samples with threshold.
 */
package io.bolt.mibwallet.Detector;

import android.util.Log;

import java.util.Arrays;

public class DefaultSensorDataProcessor implements ISensorDataProcessor {
    private double threshold;
    private int minAxes;

    /**
     * By default, half or more of the samples must repeat the first sample on two or more axes.
     */
    public DefaultSensorDataProcessor() {
        this(0.5, 2);
    }

    public DefaultSensorDataProcessor(double threshold, int minAxes) {
        this.threshold = threshold;
        this.minAxes = minAxes;
    }

    @Override
    public boolean isEmulator(float[][] data) {
        Log.i("Sensor data", Arrays.deepToString(data));

        float x = 0, y = 0, z = 0;
        int sameCount = 0;

        // Each row needs at least three values. Every later row is compared with row 0, because x,
        // y and z are set only when i is 0.
        for(int i = 0; i < data.length; i++) {
            float diffX, diffY, diffZ;

            if(i == 0) {
                x = data[i][0];
                y = data[i][1];
                z = data[i][2];
                continue;
            }

            diffX = data[i][0] - x;
            diffY = data[i][1] - y;
            diffZ = data[i][2] - z;

            int same = 0;

            if(diffX == 0) {
                same++;
            }

            if(diffY == 0) {
                same++;
            }

            if(diffZ == 0) {
                same++;
            }

            if(same >= minAxes) {
                sameCount++;
            }
        }

        // Row 0 is part of the denominator but can never be counted. With 4 rows and 2 matches,
        // 2/4 = 0.5 meets the default threshold. An empty array gives 0/0 = NaN, which compares
        // false.
        return ((double)sameCount / (double)data.length) >= threshold;
    }
}
