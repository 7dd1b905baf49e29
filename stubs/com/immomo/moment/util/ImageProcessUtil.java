// Stand-in for the moment image utilities: reorders 104 landmarks from x values then y values
// into x, y pairs.
package com.immomo.moment.util;

public final class ImageProcessUtil {
    private ImageProcessUtil() {
    }

    public static float[] transformLandMark104Points(float[] landmarks) {
        float[] pairs = new float[208];
        for (int i = 0; i < 104; i++) {
            pairs[2 * i] = landmarks[i];
            pairs[2 * i + 1] = landmarks[104 + i];
        }
        return pairs;
    }
}
