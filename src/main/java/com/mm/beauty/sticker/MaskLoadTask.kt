/*
 * Runnable that hands one load result, possibly null, to its callback.
 */
package com.mm.beauty.sticker

import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.mm.beauty.mask.MaskModel

/**
 * 在主线程把加载结果（失败时为 null）交给回调。
 */
class MaskLoadTask(private val callback: MaskLoadCallback, private val maskModel: MaskModel?) : Runnable {
    override fun run() {
        callback.onMaskLoaded(maskModel)
    }
}
