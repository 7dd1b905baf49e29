/*
 * Reads a sticker folder's params.json into a MaskModel and applies that model to a sticker
 * filter. loadMaskModel turns any read or parse failure into null. applyMaskModel adds the item
 * paths under a model type, optionally sets the warp values, and returns a seven-slot parameter
 * array. releaseFilter destroys the filter.
 */
package com.mm.beauty.mask

import android.content.Context
import com.momo.mcamera.mask.StickerAdjustExtFilter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * 贴纸目录的读取与应用。描述文件为目录中的 params.json：
 * modelType、wrapType、thinFace、bigEye、bigEyeLevel、items、distortionList（元素为 name、triggerType）。
 */
object MaskModelUtils {

    /** 目录中没有有效描述时返回 null。 */
    fun loadMaskModel(context: Context?, folder: File): MaskModel? {
        // A missing file, invalid JSON, a missing items array, or an item without a string name
        // throws here and yields null.
        return try {
            val json = JSONObject(File(folder, "params.json").readText())
            MaskModel(
                folder,
                json.optInt("modelType"),
                json.optInt("wrapType"),
                json.optDouble("thinFace", 0.0).toFloat(),
                json.optDouble("bigEye", 0.0).toFloat(),
                json.optDouble("bigEyeLevel", 0.0).toFloat(),
                items(json.getJSONArray("items"))!!,
                items(json.optJSONArray("distortionList"))
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null for a null array. Each element needs a name, and triggerType defaults to 0.
     */
    private fun items(array: JSONArray?): List<MaskItem>? = array?.let {
        (0 until it.length()).map { i ->
            val item = it.getJSONObject(i)
            MaskItem(item.getString("name"), item.optInt("triggerType"))
        }
    }

    /**
     * 把贴纸放到滤镜的 modelType 类型下；applyWarp 时同时设置瘦脸与大眼。
     * 返回参数：[1] 瘦脸，[2] 大眼，[5] 表情触发的元素数，[6] 大眼等级。
     */
    fun applyMaskModel(
        maskModel: MaskModel,
        filter: StickerAdjustExtFilter,
        modelType: Int,
        applyWarp: Boolean
    ): FloatArray {
        // Each item name is resolved against the folder; for example, item smile.png in folder
        // smile becomes smile/smile.png.
        filter.addMaskWithModelType(modelType, maskModel.items.map { File(maskModel.folder, it.name).path })
        // The warp values are only applied when the caller asks and wrapType is positive. The
        // returned array carries them either way.
        if (applyWarp && maskModel.wrapType > 0) {
            filter.setThinFace(maskModel.thinFace)
            filter.setBigEye(maskModel.bigEye)
        }
        // Slots 0, 3 and 4 are never written and stay 0.
        val params = FloatArray(7)
        params[1] = maskModel.thinFace
        params[2] = maskModel.bigEye
        // The count includes distortionList items. Example: thinFace 0.2, bigEye 0.3 and one item
        // with triggerType 2 give [0, 0.2, 0.3, 0, 0, 1, 0] when bigEyeLevel is absent.
        params[5] = (maskModel.items + maskModel.distortionList.orEmpty()).count { it.triggerType > 0 }.toFloat()
        params[6] = maskModel.bigEyeLevel
        return params
    }

    fun releaseFilter(filter: StickerAdjustExtFilter) {
        filter.destroy()
    }
}
