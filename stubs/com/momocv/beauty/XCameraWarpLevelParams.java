// Stand-in for the native beauty library's per-face warp levels.
package com.momocv.beauty;

public class XCameraWarpLevelParams {
    public float mm_thin_face_;
    public float eye_size_;
}
