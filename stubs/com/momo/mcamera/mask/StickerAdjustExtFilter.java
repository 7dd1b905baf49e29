// Stand-in for the camera library's sticker filter: it keeps the masks put on it by model type and
// the settings it is given; nothing is drawn, no sound is played, no gesture is detected.
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerAdjustExtFilter extends BasicFilter {
    public interface FinishListener {
        void onFinish();
    }

    public interface GestureDetectedListener {
        void onGestureDetected(String gesture);
    }

    /** Mask files by model type. */
    public final Map<Integer, List<String>> masks = new ConcurrentHashMap<>();
    public boolean stickerOptimization;
    public int scaleWidth;
    public int scaleHeight;
    public boolean frontCamera;
    public float bigEye;
    public float thinFace;
    public FinishListener finishListener;
    public GestureDetectedListener gestureDetectedListener;

    public void addMaskWithModelType(int modelType, List<String> maskFiles) {
        masks.put(modelType, maskFiles);
    }

    public void clearMaskWithModelType(int modelType) {
        masks.remove(modelType);
    }

    public void setIsUseStickerOptimization(boolean on) {
        stickerOptimization = on;
    }

    public void setScaleWidth(int width) {
        scaleWidth = width;
    }

    public void setScaleHeight(int height) {
        scaleHeight = height;
    }

    public void setDefaultCameraDirection(boolean front) {
        frontCamera = front;
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
    }

    public void setBigEye(float level) {
        bigEye = level;
    }

    public void setThinFace(float level) {
        thinFace = level;
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    public void setGestureDetectedListener(GestureDetectedListener listener) {
        gestureDetectedListener = listener;
    }

    public void stopGestureDetect() {
    }

    public void releaseSoundPlayer() {
    }

    @Override
    public void destroy() {
        masks.clear();
        super.destroy();
    }
}
