/*
 * Describes where a frame comes from. Flip and rotation apply to every source, and only camera
 * data adds which camera was used.
 */
package com.cosmos.beauty.model.datamode

/**
 * 帧数据来源的公共属性。
 */
abstract class BaseDataMode {
    var isNeedFlip: Boolean = false
    var cameraRotationDegree: Int = 0
}

/** 相机数据。 */
class CameraDataMode : BaseDataMode() {
    var isFrontCamera: Boolean = true
}

/** 其他数据，如视频或图片。 */
class CommonDataMode : BaseDataMode()
