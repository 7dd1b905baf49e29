package com.mm.beauty.sticker

import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.mm.beauty.mask.FaceExpressionCallback
import com.momo.mcamera.mask.StickerAdjustExtFilter
import java.io.File

/**
 * Ignores every call. The filter argument is taken only so that this can stand in for
 * StickerMaskLoaderImpl.
 */
class NoOpStickerMaskLoader(mStickerAdjustExtFilter: StickerAdjustExtFilter) : StickerMaskLoader {
    override fun loadMask(
        faceMaskFilePath: File,
        callback: MaskLoadCallback,
        faceExpressionDetectStatusCallBack: FaceExpressionCallback
    ) {
        // No-op
    }

    override fun release() {
        // No-op: Nothing to release in this implementation
    }

    override fun clear() {
        // No-op: Nothing to clear in this implementation
    }
}
