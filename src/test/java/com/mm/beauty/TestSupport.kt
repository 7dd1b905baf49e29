/*
 * Helpers for Robolectric tests of the beauty pipeline. Call setUpApp first: it sets the
 * AppContext that ModelResourceManager falls back on, and it gives the manager new model and
 * download folders, each filled with the MODEL_NAMES files on request. frame builds NV21 input
 * whose luma plane may hold a bright square. The VideoProcessor shown here turns that square into
 * one face.
 */
package com.mm.beauty

import com.core.glcore.cv.MMCVInfo
import com.cosmos.beauty.model.MMRenderFrameParams
import com.cosmos.beauty.model.datamode.BaseDataMode
import com.cosmos.beauty.model.datamode.CameraDataMode
import com.cosmos.beauty.module.IMMRenderModuleManager
import com.cosmos.beauty.module.beauty.IBeautyModule
import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.filterchain.FilterChainOperator
import com.mm.beauty.filtergroup.FilterChainHolder
import com.mm.beauty.setting.config.ModuleConfigController
import com.mm.mmutil.app.AppContext
import com.momo.mcamera.mask.FaceDetectSingleLineGroup
import org.robolectric.RuntimeEnvironment
import project.android.imageprocessing.filter.BasicFilter
import java.io.File

val MODEL_NAMES = listOf(
    "mmcv_android_fa_model", "mmcv_android_facedetect_model", "mmcv_android_od_model",
    "mmcv_android_facerigv3_model", "mmcv_android_mace_fd_model"
)

/** Sets the app context and default settings, and points the model folders at fresh folders. */
fun setUpApp(modelsLocal: Boolean = true, modelsToDownload: Boolean = false): Pair<File, File> {
    val app = RuntimeEnvironment.getApplication()
    AppContext.init(app)
    ModuleConfigController.params()!!["mm_inner_beau"] = true
    ModuleConfigController.statsOn = false
    val local = File(app.filesDir, "models-" + System.nanoTime()).apply { mkdirs() }
    val download = File(app.filesDir, "download-" + System.nanoTime()).apply { mkdirs() }
    ModelResourceManager.getInstance().setModelDir(local)
    ModelResourceManager.getInstance().setDownloadDir(download)
    // The file text tells a test where a model came from. With modelsLocal false and
    // modelsToDownload true, the first getResourceThenLoad copies "served …" into the local
    // folder. With both flags false, it returns null.
    if (modelsLocal) MODEL_NAMES.forEach { File(local, it).writeText("local $it") }
    if (modelsToDownload) MODEL_NAMES.forEach { File(download, it).writeText("served $it") }
    return local to download
}

/** A grey NV21 frame, with a bright square at [x, y] of [size] when size > 0. */
fun frame(
    x: Int = 0, y: Int = 0, size: Int = 0, width: Int = 64, height: Int = 48,
    mode: BaseDataMode = CameraDataMode()
): MMRenderFrameParams = MMRenderFrameParams().apply {
    sourceDataMode = mode
    sourceDataWidth = width
    sourceDataHeight = height
    // The filter size is twice the source size, so the default 64 by 48 gives 128 by 96.
    filterWidth = width * 2
    filterHeight = height * 2
    // 64 * 48 * 3 / 2 = 4608 bytes: a luma plane followed by half as much chroma. Every byte is
    // 60, below the detector's bright level of 200.
    frameData = ByteArray(width * height * 3 / 2) { 60 }
    // Only luma bytes are set, and each row is width bytes, so x + size must not exceed width and
    // y + size must not exceed height. For example, x = 10, y = 5, size = 8 gives the detector's
    // box 10, 5, 8, 8.
    for (row in y until y + size) for (col in x until x + size) frameData[row * width + col] = 230.toByte()
}

/**
 * This throws ClassCastException for any other chain type, and it returns the group's own list
 * rather than a copy.
 */
fun lineFilters(chain: FilterChainOperator): List<BasicFilter> = (chain as FaceDetectSingleLineGroup).filters

class FaceRecorder : IMMRenderModuleManager.IDetectFaceCallback {
    /**
     * Keeps every result in the order the callbacks arrive.
     */
    val infos = mutableListOf<MMCVInfo>()
    override fun onDetectHead(info: MMCVInfo) {
        infos += info
    }
}

/** A beauty module as an app writes one: it puts one filter on the chain. */
open class TestBeautyModule : IBeautyModule {
    /**
     * The same instance is added and removed, and removeFilterFromLine matches by equality.
     */
    val filter = BasicFilter()
    /**
     * Counts innerChainAdd calls, so a test can check how often the chain was rebuilt.
     */
    var added = 0

    override fun innerChainAdd(filterChainModifyOperator: FilterChainOperator) {
        added++
        (filterChainModifyOperator as FilterChainHolder).addFilter(filter)
    }

    /**
     * Unlike the add, this casts to FaceDetectSingleLineGroup. Removing a filter that is not on
     * the line does nothing.
     */
    override fun innerChainRemove(filterChainModifyOperator: FilterChainOperator) {
        (filterChainModifyOperator as FaceDetectSingleLineGroup).removeFilterFromLine(filter)
    }
}
