/*
 * Lookup filter module: set a preset path, blend strength, or remove it.
 */
package com.cosmos.beauty.module.lookup

import com.cosmos.beauty.module.IModule

/**
 * 滤镜（LUT）模块。
 */
interface ILookupModule : IModule {
    fun setEffect(path: String)

    fun setIntensity(value: Float)

    fun clear()
}
