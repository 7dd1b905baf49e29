/*
 * Wraps a single filter line that modules extend. Modules receive the line typed as the
 * filterchain marker interface through chain, and each render call pushes one texture and its
 * detection result through it. The resulting texture is kept in output.
 */
package com.mm.beauty.chain

import com.core.glcore.cv.MMCVInfo
import com.cosmos.beauty.model.MMRenderFrameParams
import com.mm.beauty.filtergroup.FilterChainHolder
import com.momo.mcamera.mask.FaceDetectSingleLineGroup
import project.android.imageprocessing.filter.BasicFilter

/**
 * 渲染管线：模块的滤镜串在 chain 上，逐帧按顺序处理纹理。
 */
class FilterChainOperator {

    private val line = FilterLine()
    /**
     * The same object as line. Modules cast it to FilterChainHolder to add filters and to
     * FaceDetectSingleLineGroup to remove them.
     */
    val chain: com.mm.beauty.filterchain.FilterChainOperator = line
    val output = Output()

    fun render(texture: Int, params: MMRenderFrameParams, info: MMCVInfo?) {
        // The detection result is set before rendering, so every filter sees this frame's faces. A
        // null info is passed through unchanged.
        line.setMMCVInfo(info)
        output.textureId = line.renderTexture(texture)
    }

    class Output {
        var textureId: Int = 0
    }

    private class FilterLine : FaceDetectSingleLineGroup(), com.mm.beauty.filterchain.FilterChainOperator,
        FilterChainHolder {
        override fun addFilter(filter: BasicFilter) = addFilterToLine(filter)
    }
}
