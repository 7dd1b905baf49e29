// Stand-in for the CV engine's per-frame result: the frame's size and angles, the detector's
// output (videoInfo) and the faces made from it, warp points and face-rig info.
package com.core.glcore.cv;

import com.core.glcore.util.FaceRigHandler;
import com.momocv.videoprocessor.VideoProcessor;

public class MMCVInfo {
    private int width;
    private int height;
    private int restoreDegree;
    private int cameraDegree;
    private boolean frontCamera;
    private int dataFormatType;
    private byte[] frameData;
    private final VideoProcessor.Info videoInfo = new VideoProcessor.Info();
    private FaceAttributeInfo[] faces = new FaceAttributeInfo[0];
    private float[] srcWarpPoints;
    private float[] dstWarpPoints;
    private FaceRigHandler.FaceRigAnim singleFaceRigInfo;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRestoreDegree() {
        return restoreDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public int getCameraDegree() {
        return cameraDegree;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setDataFormatType(int dataFormatType) {
        this.dataFormatType = dataFormatType;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public VideoProcessor.Info getVideoInfo() {
        return videoInfo;
    }

    /** Makes the per-face results from the detector's output. */
    public void adjustMMCVInfo(int warpType) {
        VideoProcessor.FaceInfo[] found = videoInfo.facesinfo_;
        faces = new FaceAttributeInfo[found == null ? 0 : found.length];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceAttributeInfo(found[i].face_rect_, found[i].landmarks_104_, found[i].euler_angles_);
        }
    }

    public int getMaxFaceCnt() {
        return faces.length;
    }

    public FaceAttributeInfo getFaceAttributeInfo(int index) {
        return index < faces.length ? faces[index] : null;
    }

    public float[] getSrcWarpPoints() {
        return srcWarpPoints;
    }

    public void setSrcWarpPoints(float[] srcWarpPoints) {
        this.srcWarpPoints = srcWarpPoints;
    }

    public float[] getDstWarpPoints() {
        return dstWarpPoints;
    }

    public void setDstWarpPoints(float[] dstWarpPoints) {
        this.dstWarpPoints = dstWarpPoints;
    }

    public FaceRigHandler.FaceRigAnim getSingleFaceRigInfo() {
        return singleFaceRigInfo;
    }

    public void setSingleFaceRigInfo(FaceRigHandler.FaceRigAnim singleFaceRigInfo) {
        this.singleFaceRigInfo = singleFaceRigInfo;
    }
}
