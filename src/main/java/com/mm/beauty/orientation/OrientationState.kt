/*
 * Keeps the last orientation pushed by the sensor manager, starting at 0.
 */
package com.mm.beauty.orientation

/**
 * 当前屏幕方向（0/90/180/270），由 ScreenOrientationManager 更新。
 */
class OrientationState : ScreenOrientationManager.OrientationCallback {

    /**
     * Volatile, so a value written by the sensor callback is seen by the thread that reads it.
     */
    @Volatile
    var orientation: Int = 0

    override fun onOrientationChanged(orientation: Int) {
        this.orientation = orientation
    }
}
