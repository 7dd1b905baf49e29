/*
 * Stores stats as one JSON object per line in filesDir/beauty_stats.jsonl. Reads and appends share
 * the object's lock.
 */
package com.mm.beauty.stats

import com.mm.mmutil.app.AppContext
import org.json.JSONObject
import java.io.File

/**
 * 统计记录：未指定统计服务器，记录逐行（JSON）保存在应用目录的本地文件中。
 */
object BeautyStatsReporter {

    fun statsFile(): File = File(AppContext.getContext().filesDir, "beauty_stats.jsonl")

    /** 使用记录（logType 1）已保存时为 true。 */
    @Synchronized
    fun isReported(): Boolean {
        val file = statsFile()
        // A missing file means nothing is reported. Any line with logType 1 counts, wherever it
        // appears.
        return file.exists() && file.readLines().any { JSONObject(it).optInt("logType") == 1 }
    }

    @Synchronized
    fun upload(json: JSONObject) {
        statsFile().appendText(json.toString() + "\n")
    }

    fun reportError(code: Int, message: String?) {
        // Writes a record such as {"code":-1005,"message":""}. A null message is stored as an
        // empty string.
        upload(JSONObject().put("code", code).put("message", message ?: ""))
    }
}
