/*
 * Loads a mask model from a file and applies it to the sticker adjust filter given at
 * construction. It then reports the outcome to the callback on the main thread. resetMasks wipes
 * masks of model types 6 and 0, stops sound and gesture detection, and zeroes big eye and thin
 * face, so a previous mask leaves nothing behind. clear resets and then releases.
 */
package com.mm.beauty.sticker

import com.core.glcore.util.XEEngineHelper
import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.immomo.doki.DokiContextHolder
import com.mm.beauty.mask.FaceExpressionCallback
import com.mm.beauty.mask.MaskModelUtils
import com.mm.mmutil.task.MomoMainThreadExecutor
import com.momo.mcamera.mask.StickerAdjustExtFilter
import java.io.File

class StickerMaskLoaderImpl(private val mStickerAdjustExtFilter: StickerAdjustExtFilter) : StickerMaskLoader {
    
    override fun loadMask(
        faceMaskFilePath: File,
        callback: MaskLoadCallback,
        faceExpressionDetectStatusCallBack: FaceExpressionCallback
    ) {
        val maskModel = MaskModelUtils.loadMaskModel(DokiContextHolder.getAppContext(), faceMaskFilePath)
        if (maskModel != null) {
            // Reset happens only when a model loaded, so a failed load leaves the current mask in
            // place.
            resetMasks()
            
            // Model type 6 is applied as 6 with false, and any other type as 0 with true. The
            // callback must be a FaceExpressionStatus or the cast throws. Its flag is set when the
            // sixth returned value is positive.
            val maskParams = MaskModelUtils.applyMaskModel(
                maskModel,
                mStickerAdjustExtFilter,
                if (maskModel.modelType == 6) 6 else 0,
                maskModel.modelType != 6
            )
            (faceExpressionDetectStatusCallBack as FaceExpressionStatus).needExpressionDetect = (maskParams[5] > 0)
            
            val bigEyeLevel = maskParams[6]
            val advanceMask = maskModel.distortionList?.getOrNull(0)

            if (maskModel.wrapType > 0 &&
                (advanceMask == null || advanceMask.triggerType <= 0)
            ) {
                val thinFaceRatio = maskParams[1]
                val bigEyeRatio = maskParams[2]
            }
        }
        
        // Posted even when loading failed, so the callback may receive a null model.
        MomoMainThreadExecutor.post(MaskLoadTask(callback, maskModel))
    }

    
    /**
     * Also destroys the engine helper, so a loader is not reused after release.
     */
    override fun release() {
        MaskModelUtils.releaseFilter(mStickerAdjustExtFilter)
        XEEngineHelper.destroy()
    }
    
    override fun clear() {
        resetMasks()
        release()
    }
    
    fun resetMasks() {
        mStickerAdjustExtFilter.clearMaskWithModelType(6)
        mStickerAdjustExtFilter.clearMaskWithModelType(0)
        mStickerAdjustExtFilter.releaseSoundPlayer()
        mStickerAdjustExtFilter.setBigEye(0.0f)
        mStickerAdjustExtFilter.setThinFace(0.0f)
        mStickerAdjustExtFilter.stopGestureDetect()
    }
}
