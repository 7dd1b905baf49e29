/*
 * Contract for loading a face mask file into a sticker filter, with release and clear for
 * teardown.
 */
package com.mm.beauty.sticker

import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.mm.beauty.mask.FaceExpressionCallback
import java.io.File

interface StickerMaskLoader {
    fun loadMask(faceMaskFilePath: File, callback: MaskLoadCallback, faceExpressionDetectStatusCallBack: FaceExpressionCallback)
    
    fun release()
    
    fun clear()
}
