/*
 * Download callback that retries path resolution on success. If the files are still incomplete, it
 * reports null to the listener, which RenderModuleManager treats as a failed model status.
 */
package com.mm.beauty.cvmodel

import com.cosmos.mdlog.MDLog
import com.immomo.resdownloader.ResourceCallbackAdapter
import com.mm.beauty.api.ModelPathCallback

/**
 * 模型加载完成后的回调：重新解析模型路径。
 */
class ModelLoadCallback(
    private val resolver: ModelFileResolver,
    private val listener: ModelPathCallback?
) : ResourceCallbackAdapter() {

    override fun onSuccess() {
        if (!resolver.resolveModelPaths(listener)) {
            listener?.onModelPaths(null)
            MDLog.e("CVCENTER_", "MMCV模型加载失败")
        }
    }
}
