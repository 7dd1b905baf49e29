// Stand-in for the CV engine's per-face result, made from the detector's face info.
package com.core.glcore.cv;

public class FaceAttributeInfo {
    private final float[] faceRect;
    private final float[] origlandmarks_104;
    private final float[] landmarks104;
    private final float[] eulerAngles;
    private float[] warpedLandmark104;

    FaceAttributeInfo(float[] faceRect, float[] landmarks104, float[] eulerAngles) {
        this.faceRect = faceRect;
        this.origlandmarks_104 = landmarks104;
        this.landmarks104 = landmarks104.clone();
        this.eulerAngles = eulerAngles;
    }

    /** x, y, width, height. */
    public float[] getFaceRect() {
        return faceRect;
    }

    public float[] getOriglandmarks_104() {
        return origlandmarks_104;
    }

    public float[] getLandmarks104() {
        return landmarks104;
    }

    public float[] getEulerAngles() {
        return eulerAngles;
    }

    public float[] getWarpedLandmark104() {
        return warpedLandmark104;
    }

    public void setWarpedLandmark104(float[] warpedLandmark104) {
        this.warpedLandmark104 = warpedLandmark104;
    }
}
