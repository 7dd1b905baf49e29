/*
 * Sticker module: one StickerAdjustExtFilter per instance goes on the chain on registration and
 * comes off on unregistration. Mask loading and clearing are handed to a loader built from that
 * filter, and the loader gets this module as its FaceExpressionCallback. needExpressionDetect and
 * stickerConfigured are volatile flags read and written across threads. The two nested listeners
 * log the end of playback and forward gestures to gestureCallback.
 */
package com.mm.beauty.sticker

import com.cosmos.beauty.module.IMMRenderModuleManager
import com.cosmos.beauty.module.IModule
import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.cosmos.mdlog.MDLog
import com.mm.beauty.filterchain.FilterChainOperator
import com.mm.beauty.filtergroup.FilterChainHolder
import com.mm.beauty.mask.FaceExpressionCallback
import com.momo.mcamera.mask.FaceDetectSingleLineGroup
import com.momo.mcamera.mask.StickerAdjustExtFilter
import java.io.File

/**
 * 贴纸模块：持有贴纸滤镜，注册后把它加入滤镜链，由应用加载或清除贴纸。
 * 贴纸含表情触发的元素时 needExpressionDetect 为 true，渲染时开启表情检测。
 */
class FaceExpressionStatus(
    loaderFactory: (StickerAdjustExtFilter) -> StickerMaskLoader = ::StickerMaskLoaderImpl
) : IModule, FaceExpressionCallback {

    val stickerFilter = StickerAdjustExtFilter()
    /**
     * The factory lets callers swap the loader; StickerMaskTest passes NoOpStickerMaskLoader,
     * which loads nothing.
     */
    private val maskLoader = loaderFactory(stickerFilter)

    @Volatile
    var needExpressionDetect = false

    // 贴纸滤镜参数是否已由 RenderModuleManager 配置
    @Volatile
    var stickerConfigured = false

    /**
     * Read each time a gesture arrives, so setting it later still takes effect. While it is null,
     * gestures are dropped.
     */
    var gestureCallback: IMMRenderModuleManager.IDetectGestureCallback? = null

    fun loadMask(maskFolder: File, callback: MaskLoadCallback) {
        // Passes this module as the expression callback, so the loader can switch
        // needExpressionDetect for the loaded mask.
        maskLoader.loadMask(maskFolder, callback, this)
    }

    fun clear() {
        maskLoader.clear()
        // Reset after the loader clears, so rendering stops expression detection once the mask is
        // gone.
        needExpressionDetect = false
    }

    /**
     * The cast requires an operator that is also a FilterChainHolder, such as the chain's
     * FilterLine.
     */
    override fun innerChainAdd(filterChainModifyOperator: FilterChainOperator) {
        (filterChainModifyOperator as FilterChainHolder).addFilter(stickerFilter)
    }

    /**
     * Removal needs the line-group type, so a plain FilterChainHolder would fail this cast.
     */
    override fun innerChainRemove(filterChainModifyOperator: FilterChainOperator) {
        (filterChainModifyOperator as FaceDetectSingleLineGroup).removeFilterFromLine(stickerFilter)
    }

    object StickerFinishListener : StickerAdjustExtFilter.FinishListener {
        override fun onFinish() {
            MDLog.i("beauty-sticker", "贴纸播放结束")
        }
    }

    class GestureListener(private val module: FaceExpressionStatus) : StickerAdjustExtFilter.GestureDetectedListener {
        override fun onGestureDetected(gesture: String) {
            // Safe call: a gesture with no callback set is ignored.
            module.gestureCallback?.onDetectGesture(gesture)
        }
    }
}
