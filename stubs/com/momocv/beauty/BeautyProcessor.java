// Stand-in for the native beauty warp: it pulls each face's landmarks toward the face centre by
// that face's thin-face level, simply; nothing here is the real warp.
package com.momocv.beauty;

public class BeautyProcessor {
    public void GetWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        int faces = params.landmarks104_.length;
        float[][] warped = new float[faces][];
        int total = 0;
        for (int f = 0; f < faces; f++) {
            float[] points = params.landmarks104_[f];
            XCameraWarpLevelParams level = params.warp_level_group_[f];
            float thin = level == null ? 0f : level.mm_thin_face_;
            float cx = 0, cy = 0;
            for (int i = 0; i + 1 < points.length; i += 2) {
                cx += points[i];
                cy += points[i + 1];
            }
            cx /= Math.max(1, points.length / 2);
            cy /= Math.max(1, points.length / 2);
            warped[f] = new float[points.length];
            for (int i = 0; i + 1 < points.length; i += 2) {
                warped[f][i] = points[i] + (cx - points[i]) * thin;
                warped[f][i + 1] = points[i + 1] + (cy - points[i + 1]) * thin;
            }
            total += points.length;
        }
        info.src_warp_points_ = new float[total];
        info.dst_warp_points_ = new float[total];
        int at = 0;
        for (int f = 0; f < faces; f++) {
            System.arraycopy(params.landmarks104_[f], 0, info.src_warp_points_, at, warped[f].length);
            System.arraycopy(warped[f], 0, info.dst_warp_points_, at, warped[f].length);
            at += warped[f].length;
        }
        info.warped_landmarks104_ = warped;
    }
}
