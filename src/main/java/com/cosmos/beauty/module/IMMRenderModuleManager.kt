/*
 * Declares the manager contract: prepare models and callbacks once, register modules, render
 * frames, and then destroy the chain and release.
 */
package com.cosmos.beauty.module

import com.core.glcore.cv.MMCVInfo
import com.cosmos.beauty.model.MMRenderFrameParams

/**
 * 渲染模块管理接口：准备模型、注册模块、逐帧渲染。
 */
interface IMMRenderModuleManager {

    /**
     * The callers in this document wait for the model status on a blocking queue with a timeout,
     * so the status may arrive later and on another thread.
     */
    fun prepare(
        isCameraMode: Boolean,
        modelStatusListener: CVModelStatusListener?,
        detectGestureCallback: IDetectGestureCallback?,
        detectFaceCallback: IDetectFaceCallback?
    )

    fun release()

    /** 需要在渲染线程调用。 */
    fun destroyModuleChain()

    /** 返回渲染后的纹理；未处理时返回输入纹理。 */
    fun renderFrame(inputTexture: Int, renderFrameParams: MMRenderFrameParams): Int

    /**
     * A module joins the filter chain through IModule.innerChainAdd and leaves it through
     * innerChainRemove.
     */
    fun registerModule(module: IModule)

    fun unRegisterModule(module: IModule)

    /** CV 模型是否可用。 */
    interface CVModelStatusListener {
        fun onCvModelStatus(available: Boolean)
    }

    /** 贴纸检测到手势时回调。 */
    interface IDetectGestureCallback {
        fun onDetectGesture(gesture: String)
    }

    /** 每帧检测结果。 */
    interface IDetectFaceCallback {
        fun onDetectHead(info: MMCVInfo)
    }
}
