// Stand-in for the native face detector (VideoProcessor). It computes simply from its input: the
// bright bytes in the luma plane make one face, whose box carries 104 landmarks; no bright byte,
// no face. Nothing here is the real detector.
package com.momocv.videoprocessor;

import com.momocv.beauty.XCameraWarpLevelParams;

import java.io.File;

public class VideoProcessor {
    /** A luma value at or above this counts as bright. */
    static final int BRIGHT = 200;

    public boolean LoadModel(String modelPath, String dataPath) {
        return modelPath != null && dataPath != null && new File(modelPath).isFile() && new File(dataPath).isFile();
    }

    public void ProcessFrame(Frame frame, Params params, Info info) {
        info.expression_switch_ = params.expression_switch_;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < frame.height_; y++) {
            for (int x = 0; x < frame.width_; x++) {
                if ((frame.data_ptr_[y * frame.step_ + x] & 0xff) >= BRIGHT) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            info.facesinfo_ = null;
            return;
        }
        FaceInfo face = new FaceInfo();
        face.face_rect_ = new float[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
        // 104 points spread around the box's edge, x values first, then y values.
        face.landmarks_104_ = new float[208];
        for (int i = 0; i < 104; i++) {
            double a = 2 * Math.PI * i / 104;
            face.landmarks_104_[i] = (float) (minX + (maxX - minX) * (0.5 + 0.5 * Math.cos(a)));
            face.landmarks_104_[104 + i] = (float) (minY + (maxY - minY) * (0.5 + 0.5 * Math.sin(a)));
        }
        face.euler_angles_ = new float[3];
        info.facesinfo_ = new FaceInfo[]{face};
    }

    /** One frame: pixel format, size, row stride in bytes, and the data. */
    public static class Frame {
        public int format_;
        public int width_;
        public int height_;
        public int step_;
        public int data_len_;
        public byte[] data_ptr_;
    }

    /** Detection and warp settings for one frame. */
    public static class Params {
        public int max_faces_;
        public int rotate_degree_;
        public int restore_degree_;
        public int pose_estimation_type_;
        public boolean fliped_show_;
        public boolean asynchronous_face_detect_;
        public boolean beauty_switch_;
        public boolean skin_switch_;
        public boolean expression_switch_;
        public boolean eye_classify_switch_;
        public boolean face_warp_gradual_switch_;
        public int warp_type_;
        public int face_alignment_version_;
        public float warp_level1_;
        public float warp_level2_;
        public double fov_;
        public double z_far_;
        public double z_near_;
        public XCameraWarpLevelParams warp_level_group_ = new XCameraWarpLevelParams();
    }

    /** What detection found: the faces (null when none) and whether expressions were detected. */
    public static class Info {
        public FaceInfo[] facesinfo_;
        public boolean expression_switch_;
    }

    /** One face: box (x, y, width, height), 104 landmarks (x values, then y values), Euler angles. */
    public static class FaceInfo {
        public float[] face_rect_;
        public float[] landmarks_104_;
        public float[] euler_angles_;
    }
}
