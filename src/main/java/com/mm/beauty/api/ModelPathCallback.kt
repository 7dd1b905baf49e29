package com.mm.beauty.api

/**
 * CV 模型路径回调：按 fa、fd、od、facerig 顺序给出；模型不可用时为 null。
 */
interface ModelPathCallback {
    fun onModelPaths(paths: Array<String>?)
}
