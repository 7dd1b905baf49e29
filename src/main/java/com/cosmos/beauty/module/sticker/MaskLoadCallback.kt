/*
 * Receives one sticker folder's parsed model, or null on failure.
 */
package com.cosmos.beauty.module.sticker

import com.mm.beauty.mask.MaskModel

/**
 * 贴纸加载结果，在主线程回调；加载失败时为 null。
 */
interface MaskLoadCallback {
    fun onMaskLoaded(maskModel: MaskModel?)
}
