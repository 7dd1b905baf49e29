/*
 * Looks up four CV model resources by key and reports their absolute paths only when every one is
 * non-null and exists on disk. In that case the callback, if any, gets the paths and the method
 * returns true. Otherwise it returns false without calling the callback, so the caller can start a
 * download.
 */
package com.mm.beauty.cvmodel

import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.api.ModelPathCallback

/**
 * 负责从本地资源解析 CV 模型文件路径。
 */
class ModelFileResolver {

    fun resolveModelPaths(cb: ModelPathCallback?): Boolean {
        val faFilePath = ModelResourceManager.getInstance()
            .getResource("mmcv_android_fa_model")
        val fdFilePath = ModelResourceManager.getInstance()
            .getResource("mmcv_android_facedetect_model")
        val odFilePath = ModelResourceManager.getInstance()
            .getResource("mmcv_android_od_model")
        val facerigPath = ModelResourceManager.getInstance()
            .getResource("mmcv_android_facerigv3_model")

        if (fdFilePath != null
            && fdFilePath.exists()
            && faFilePath != null
            && faFilePath.exists()
            && odFilePath != null
            && odFilePath.exists()
            && facerigPath != null
            && facerigPath.exists()
        ) {
            // The array order is fixed (fa, facedetect, od, facerigv3): RenderModuleManager gives
            // indices 0 and 1 to the face detector and index 2 to the object detector.
            cb?.onModelPaths(
                arrayOf(
                    faFilePath.absolutePath, fdFilePath.absolutePath,
                    odFilePath.absolutePath,
                    facerigPath.absolutePath
                )
            )
            return true
        }
        return false
    }
}
