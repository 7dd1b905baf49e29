/*
 * Turns a preset JSON file, or a folder holding preset.json, into an MMPresetFilter whose lookup
 * and manifest paths are resolved against the JSON's folder. Unreadable or invalid JSON and JSON
 * without processUnits both give null.
 */
package com.mm.beauty.preset

import com.momo.mcamera.filtermanager.MMPresetFilter
import org.json.JSONObject
import java.io.File

/**
 * 读取滤镜预设：一个 JSON 文件，或含 preset.json 的目录。
 * 字段 lookupUrl、manifestUrl、processUnits；相对路径以 JSON 所在目录为准。
 * 不是预设时返回 null。
 */
class PresetFilterProvider {

    fun getPresetFilter(file: File): MMPresetFilter? {
        val json = if (file.isDirectory) File(file, "preset.json") else file
        val preset = try {
            JSONObject(json.readText())
        } catch (e: Exception) {
            // A missing file or invalid JSON ends here with null, so the caller cannot tell the
            // two apart.
            return null
        }
        // processUnits is the required key that marks the JSON as a preset; lookupUrl and
        // manifestUrl are optional.
        val units = preset.optJSONArray("processUnits") ?: return null
        val filter = MMPresetFilter()
        filter.lookupUrl = resolve(json.parentFile, preset.optString("lookupUrl"))
        filter.manifestUrl = resolve(json.parentFile, preset.optString("manifestUrl"))
        filter.processUnits = (0 until units.length()).map { units.getString(it) }
        return filter
    }

    /**
     * Example: lookupUrl lut.png in folder/warm/preset.json becomes folder/warm/lut.png. An absent
     * key reads as "" and becomes null, and an absolute path is kept as it is.
     */
    private fun resolve(folder: File?, path: String): String? = when {
        path.isEmpty() -> null
        File(path).isAbsolute -> path
        else -> File(folder, path).path
    }
}
