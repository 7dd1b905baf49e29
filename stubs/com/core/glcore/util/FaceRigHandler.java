// Stand-in for the face-rig engine's handler: the app side that hands the engine its model bytes.
package com.core.glcore.util;

public interface FaceRigHandler {
    void onStartFaceRigModel();

    void onStopFaceRigModel();

    void onSaveFadeRigFeature(byte[] data);

    byte[] onAssembleFaceRigFeature();

    byte[] onLoadFaceRigModel();

    byte[] onLoadFdModel();

    byte[] onLoadFaModel();

    void onFaceRigStatusChanged(boolean status, FaceRigAnim faceRig);

    void onFaceDetect(int status);

    /** Rig info for one frame. */
    class FaceRigAnim {
        public final int width;
        public final int height;
        public final int rotateDegree;

        public FaceRigAnim(int width, int height, int rotateDegree) {
            this.width = width;
            this.height = height;
            this.rotateDegree = rotateDegree;
        }
    }
}
