/*
 * Holds one sticker folder's parsed description. Item names are paths relative to folder, and
 * distortionList is null when absent.
 */
package com.mm.beauty.mask

import java.io.File

/**
 * 一个贴纸目录的描述。triggerType > 0 的元素由人脸表情触发。
 */
class MaskModel(
    val folder: File,
    val modelType: Int,
    val wrapType: Int,
    val thinFace: Float,
    val bigEye: Float,
    val bigEyeLevel: Float,
    val items: List<MaskItem>,
    val distortionList: List<MaskItem>?
)

class MaskItem(val name: String, val triggerType: Int)
