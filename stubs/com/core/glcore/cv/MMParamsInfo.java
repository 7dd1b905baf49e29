// Stand-in for the CV engine's detection settings handed to the detector.
package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoProcessor;

public class MMParamsInfo {
    private final VideoProcessor.Params videoParams = new VideoProcessor.Params();

    public MMParamsInfo(int maxFaces) {
        videoParams.max_faces_ = maxFaces;
    }

    public VideoProcessor.Params getVideoParams() {
        return videoParams;
    }

    public void setRotateDegree(int degree) {
        videoParams.rotate_degree_ = degree;
    }

    public void setRestoreDegree(int degree) {
        videoParams.restore_degree_ = degree;
    }

    public void setPoseEstimationType(int type) {
        videoParams.pose_estimation_type_ = type;
    }

    public void setFlipedShow(boolean fliped) {
        videoParams.fliped_show_ = fliped;
    }

    public void setAsynchronousFaceDetect(boolean asynchronous) {
        videoParams.asynchronous_face_detect_ = asynchronous;
    }

    public void setBeautySwitch(boolean on) {
        videoParams.beauty_switch_ = on;
    }

    public void setSkinSwitch(boolean on) {
        videoParams.skin_switch_ = on;
    }

    public void setExpressionSwitch(boolean on) {
        videoParams.expression_switch_ = on;
    }

    public void setEyeClassifySwitch(boolean on) {
        videoParams.eye_classify_switch_ = on;
    }

    public void setFaceWarpGradualSwitch(boolean on) {
        videoParams.face_warp_gradual_switch_ = on;
    }

    public void setWarpType(int type) {
        videoParams.warp_type_ = type;
    }

    public void setFaceAlignmentVersion(int version) {
        videoParams.face_alignment_version_ = version;
    }

    public void setWarpLevel1(float level) {
        videoParams.warp_level1_ = level;
    }

    public void setWarpLevel2(float level) {
        videoParams.warp_level2_ = level;
    }

    public void setFov(double fov) {
        videoParams.fov_ = fov;
    }

    public void setzFar(double zFar) {
        videoParams.z_far_ = zFar;
    }

    public void setzNear(double zNear) {
        videoParams.z_near_ = zNear;
    }
}
