// Stand-in for the native beauty library's warp input.
package com.momocv.beauty;

public class BeautyWarpParams {
    public int image_width_;
    public int image_height_;
    public boolean is_stable_;
    public boolean multifaces_switch_;
    public int warp_type_;
    public int restore_degree_;
    public int rotate_degree_;
    public XCameraWarpLevelParams[] warp_level_group_;
    /** Per face, 104 points as x, y pairs. */
    public float[][] landmarks104_;
    public float[][] euler_angle_;
    public float[] warp_level1_;
    public float[] warp_level2_;
}
