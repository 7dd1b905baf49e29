/*
 * Carries one frame into renderFrame: the pixel buffer with its format and source size, the size
 * the filters render at, and the kind of source it came from.
 */
package com.cosmos.beauty.model

import com.cosmos.beauty.model.datamode.BaseDataMode
import com.cosmos.beauty.model.datamode.CommonDataMode

/**
 * 一帧的输入数据与参数。
 */
class MMRenderFrameParams {
    var sourceDataMode: BaseDataMode = CommonDataMode()
    var frameData: ByteArray = ByteArray(0)
    // 像素格式，如 17 为 NV21
    var dataFormat: Int = 17
    var sourceDataWidth: Int = 0
    var sourceDataHeight: Int = 0
    var filterWidth: Int = 0
    var filterHeight: Int = 0
}
