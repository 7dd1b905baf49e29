/*
 * Process-wide switches shared by every manager. The live parameter map and statsOn can be changed
 * at any time from any thread.
 */
package com.mm.beauty.setting.config

import java.util.concurrent.ConcurrentHashMap

/**
 * 模块配置：mm_inner_beau 为内部美颜总开关（默认开），statsOn 为统计开关（默认关）。
 * 调用方可直接修改。
 */
object ModuleConfigController {

    private val params: MutableMap<String, Any> = ConcurrentHashMap(mapOf("mm_inner_beau" to true))

    @JvmField
    @Volatile
    var statsOn: Boolean = false

    /**
     * Returns the live concurrent map itself, never null. Writes are seen by later readers, and
     * the map rejects null values.
     */
    fun params(): MutableMap<String, Any>? = params
}
