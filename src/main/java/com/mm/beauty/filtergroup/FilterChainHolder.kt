/*
 * A chain whose end accepts further filters, one per call.
 */
package com.mm.beauty.filtergroup

import project.android.imageprocessing.filter.BasicFilter

/**
 * 可向其末尾追加滤镜的滤镜链。
 */
interface FilterChainHolder {
    fun addFilter(filter: BasicFilter)
}
