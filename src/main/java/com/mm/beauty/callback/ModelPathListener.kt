package com.mm.beauty.callback

/**
 * 接收检测模型路径：下标 0 为数据文件，下标 1 为模型文件。
 */
interface ModelPathListener {
    fun setModelPaths(modelPaths: Array<String>?)
}
