/*
 * Deletes the stats file under the reporter's lock, so no append interleaves.
 */
package com.mm.beauty.stats

/**
 * 删除本地保存的统计记录。
 */
object BeautyStatsCleaner {
    fun clean() {
        synchronized(BeautyStatsReporter) {
            BeautyStatsReporter.statsFile().delete()
        }
    }
}
