/*
 * Drives the beauty render pipeline for one renderer. prepare resolves or downloads four CV models
 * and wires them into the face detection engine, the object detector and the face-rig helper; in
 * camera mode it also starts the screen orientation sensor. Registering or unregistering a module
 * attaches it to or detaches it from the shared filter chain and can mark detection as dirty. Each
 * renderFrame runs detectHeads, then updateModuleState, then renders through the chain and returns
 * the chain's output texture. The thread id recorded on each frame is later checked by
 * destroyModuleChain.
 */
package com.mm.beauty.render

import android.hardware.SensorManager
import android.util.Log
import com.core.glcore.cv.MMCVInfo
import com.core.glcore.cv.ObjectDetector
import com.core.glcore.util.FaceRigHandler
import com.core.glcore.util.FaceRigHandler.FaceRigAnim
import com.core.glcore.util.FacerigHelper
import com.cosmos.beauty.model.MMRenderFrameParams
import com.cosmos.beauty.model.datamode.CameraDataMode
import com.cosmos.beauty.module.IMMRenderModuleManager
import com.cosmos.beauty.module.IModule
import com.cosmos.beauty.module.beauty.IBeautyModule
import com.cosmos.mdlog.MDLog
import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.api.DetectorModule
import com.mm.beauty.api.ModelPathCallback
import com.mm.beauty.chain.FilterChainOperator
import com.mm.beauty.cvmodel.ModelFileResolver
import com.mm.beauty.cvmodel.ModelLoadCallback
import com.mm.beauty.facewarp.FaceDetectionEngine
import com.mm.beauty.module.DetectorAwareModule
import com.mm.beauty.orientation.OrientationState
import com.mm.beauty.orientation.ScreenOrientationManager
import com.mm.beauty.setting.config.ModuleConfigController
import com.mm.beauty.stats.BeautyStatsCleaner
import com.mm.beauty.stats.BeautyStatsReporter
import com.mm.beauty.sticker.FaceExpressionStatus
import com.mm.mmutil.app.AppContext
import com.momo.mcamera.mask.FaceDetectSingleLineGroup
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 渲染模块管理类；
 * 当前实际上对应的是 美颜模块内部的管理类；
 * 渲染管线 = 检测结果 + 模块列表（美颜、贴纸等）。
 */
class RenderModuleManager : IMMRenderModuleManager {

    // 所需的 CV 模型数量
    private val modelCount = 4

    /**
     * Single engine shared by all detector modules (injected in registerModule) and run per frame
     * in detectHeads; prepare gives it the first two model paths.
     */
    private val detector = FaceDetectionEngine()
    /**
     * Its chain is where modules attach, and destroyModuleChain destroys it; its output texture is
     * what renderFrame returns.
     */
    val filterChainOperator: FilterChainOperator by lazy { FilterChainOperator() }
    private val modelResolver = ModelFileResolver()

    /**
     * Copy-on-write lets the render thread iterate in detectHeads and updateModuleState while
     * register and unregister modify the list without ConcurrentModificationException.
     */
    val modules: CopyOnWriteArrayList<IModule> by lazy { CopyOnWriteArrayList<IModule>() }
    private var cameraMode: Boolean = true;
    /**
     * Zero means no frame has been rendered since construction or the last destroyModuleChain;
     * renderFrame sets it on every frame.
     */
    private var renderThreadId: Long = 0

    /**
     * Created only by prepare in camera mode; while null, detection uses orientation 0.
     */
    private var orientationState: OrientationState? = null

    private var gestureCallback: IMMRenderModuleManager.IDetectGestureCallback? = null
    private var faceCallback: IMMRenderModuleManager.IDetectFaceCallback? = null

    /**
     * Last camera facing seen; starting at true means a first back-camera frame triggers
     * switchCamera(false) on sticker modules.
     */
    private var frontCamera = true; //是否是前置摄像头

    // 贴纸滤镜参数是否已完成配置
    @Volatile
    private var stickerFilterInitialized = false;

    //本地定义一个变量，用来控制检测状态的控制，变更时机是，注册模块等，控制当前脏标识，就在下一次帧渲染播放更新标记。
    @Volatile
    private var detectDirty: Boolean = false;
    // 是否存在需要检测的模块
    private var hasDetectModule: Boolean = false;

    /**
     * Sends a single stats record with logType 1, unless the reporter says one was already sent.
     */
    init {
        if (!BeautyStatsReporter.isReported()) {
            val json = JSONObject()
            json.put("logType", 1)
            BeautyStatsReporter.upload(json)
        }
    }

    override fun prepare(
        isCameraMode: Boolean,
        modelStatusListener: IMMRenderModuleManager.CVModelStatusListener?,
        detectGestureCallback: IMMRenderModuleManager.IDetectGestureCallback?,
        detectFaceCallback: IMMRenderModuleManager.IDetectFaceCallback?
    ) {

        cameraMode = isCameraMode;
        gestureCallback = detectGestureCallback;
        faceCallback = detectFaceCallback;

        // 本地模型不完整时，先异步加载模型，不阻塞后续逻辑；
        val modelPathCallback = object : ModelPathCallback {
            // Success needs exactly modelCount (4) paths: [fa, fd, od, facerig] sends fa and fd to
            // the detector and od to ObjectDetector. The facerig path is not read by index; the
            // handler loads it by key. A null array from ModelLoadCallback skips setup, and the
            // listener gets false.
            override fun onModelPaths(paths: Array<String>?) {
                if (paths != null && paths.size == modelCount) {
                    detector.setModelPaths(arrayOf(paths[0], paths[1]))
                    ObjectDetector.getInstance().loadModel(paths[2])
                    registerFaceRigHandler()
                }
                modelStatusListener?.onCvModelStatus(paths != null && paths.size == modelCount)
            }
        }
        // When all files exist, the callback has already run synchronously inside
        // resolveModelPaths. Otherwise the same four keys are downloaded, and ModelLoadCallback
        // resolves again afterwards.
        if (!modelResolver.resolveModelPaths(modelPathCallback)) {
            ModelResourceManager.getInstance().loadSource(
                ModelLoadCallback(
                    modelResolver,
                    modelPathCallback
                ),
                arrayOf(
                    "mmcv_android_fa_model",
                    "mmcv_android_facedetect_model",
                    "mmcv_android_od_model",
                    "mmcv_android_facerigv3_model"
                )
            )
        }

        // Only the first camera-mode prepare creates the state and hooks the sensor; later calls
        // reuse it.
        if (isCameraMode && orientationState == null) {
            orientationState = OrientationState();
            val screenOrientationManager = ScreenOrientationManager.getInstance(AppContext.getContext())
            if (screenOrientationManager.sensor != null && screenOrientationManager.sensorManager != null) {
                screenOrientationManager.orientationCallback = orientationState
            }
            // 开始监听屏幕方向传感器
            if (!screenOrientationManager.isListening) {
                val sensor = screenOrientationManager.sensor
                val sensorManager = screenOrientationManager.sensorManager
                if (sensor != null && sensorManager != null) {
                    // The flag is set before registering, so a repeated prepare cannot register
                    // the sensor listener twice.
                    screenOrientationManager.isListening = true
                    sensorManager.registerListener(
                        screenOrientationManager.sensorListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_UI
                    )
                }
            }
        }
    }

    /**
     * Orientation teardown runs only when the last prepare was in camera mode: the listener is
     * stopped if it is active, then the singleton is released.
     */
    override fun release() {
        if (cameraMode) {
            val screenOrientationManager = ScreenOrientationManager.getInstance(AppContext.getContext())
            if (screenOrientationManager.isListening) {
                screenOrientationManager.stop()
            }
            ScreenOrientationManager.instance?.release()
        }
        if (ModuleConfigController.statsOn) {
            BeautyStatsCleaner.clean()
        }
    }

    /**
     * 销毁模块链，需要在渲染线程中调用。
     */
    @Synchronized
    override fun destroyModuleChain() {
        // The thread check applies only after a frame has been rendered; with id 0, any thread may
        // destroy the chain. A mismatch is reported as -1004 and then thrown.
        if (renderThreadId != 0L && Thread.currentThread().id != renderThreadId) {
            BeautyStatsReporter.reportError(
                -1004,
                "未在渲染线程调用 destroyModuleChain"
            );
            throw IllegalThreadStateException("需要在渲染线程调用！")
        }
        // Clearing the id means the next renderFrame, from any thread, adopts its thread without
        // logging a mismatch.
        renderThreadId = 0
        (filterChainOperator.chain as FaceDetectSingleLineGroup).destroy()
    }

    override fun renderFrame(inputTexture: Int, renderFrameParams: MMRenderFrameParams): Int {
        // Unless the config params hold mm_inner_beau as true, the frame bypasses detection and
        // rendering and the input texture is returned unchanged.
        val innerBeautyEnabled = if (ModuleConfigController.params() != null) {
            ModuleConfigController.params()!!.get("mm_inner_beau") as Boolean
        } else {
            false
        }
        if (!innerBeautyEnabled) {
            return inputTexture;
        }

        // A thread change is only logged; the current thread then becomes the recorded render
        // thread.
        if (renderThreadId != 0L && renderThreadId != Thread.currentThread().id) {
            Log.e("beauty-render", "和上一次渲染线程 ID 不一致，请检查逻辑");
        }
        renderThreadId = Thread.currentThread().id
        try {
            /**
             * 1 执行检测：若没有需要检测的模块，则跳过检测。
             * 2 通用模块更新状态judge，这里包括翻转属性等
             * 3 渲染结果。
             */
            val info: MMCVInfo? = detectHeads(renderFrameParams)
            // Runs after detection so that sticker filters are configured and camera-switched
            // before the chain renders this frame.
            updateModuleState(renderFrameParams)
            filterChainOperator.render(
                inputTexture,
                renderFrameParams, info
            );
        } catch (t: Throwable) {
            // Any throwable from detection or rendering is reported as -1005, and the untouched
            // input texture is returned in place of the chain output.
            t.printStackTrace()
            BeautyStatsReporter.reportError(-1005, t.message)
            return inputTexture
        }
        return filterChainOperator.output.textureId
    }

    /**
     * 注册模块，统一串联的插入；每一个模块，根据它自身的设置函数，调用chain的设置函数，将其关联起来；
     */
    @Synchronized
    override fun registerModule(module: IModule) {
        // A module that is already registered is ignored, so it cannot be added to the chain
        // twice.
        if (!modules.contains(module)) {
            // Detector modules get the shared engine, which prepare loaded, rather than creating
            // their own.
            if (module is DetectorModule) {
                (module as DetectorAwareModule).detector = detector
            }

            // Links the module into the chain before it becomes visible in the list to the render
            // thread.
            module.innerChainAdd(filterChainOperator.chain)
            modules.add(module)

            var modelKeyPointsDirty = false;
            // A new sticker module clears the global flag so the next frame configures its sticker
            // filter. It receives whatever gesture callback prepare has stored by now.
            if (module is FaceExpressionStatus) {
                modelKeyPointsDirty = true;
                stickerFilterInitialized = false;
                module.gestureCallback = gestureCallback
            }
            // Only sticker and beauty modules affect whether detection is needed, so only they
            // make the next frame rescan the list.
            if (modelKeyPointsDirty || module is IBeautyModule) {
                detectDirty = true;
            }
        }
    }

    @Synchronized
    override fun unRegisterModule(module: IModule) {
        // Removal mirrors registration but leaves the sticker-initialized flag alone, since
        // remaining modules keep their configuration.
        if (modules.contains(module)) {
            module.innerChainRemove(filterChainOperator.chain)
            modules.remove(module)

            var modelKeyPointsDirty = false;
            if (module is FaceExpressionStatus) {
                modelKeyPointsDirty = true;
            }

            if (modelKeyPointsDirty || module is IBeautyModule) {
                detectDirty = true;
            }
        }
    }

    /**
     * 为 FacerigHelper 提供模型数据。
     */
    class FaceRigModelProvider : FaceRigHandler {

        /**
         * Only the three model loaders do work: the start, stop, save, status and detect hooks are
         * empty, and assemble returns an empty array.
         */
        override fun onStartFaceRigModel() {
            //nothing
        }

        override fun onStopFaceRigModel() {
            //nothing
        }

        override fun onSaveFadeRigFeature(data: ByteArray) {
            //nothing
        }

        override fun onAssembleFaceRigFeature(): ByteArray {
            return ByteArray(0);
        }

        /**
         * Each loader fetches its file by key and reads it whole; !! turns a missing or unreadable
         * file into a NullPointerException. onLoadFdModel uses a different fd key than the four
         * prepare resolves.
         */
        override fun onLoadFaceRigModel(): ByteArray {
            return readFileBytes(
                ModelResourceManager.getInstance()
                    .getResourceThenLoad("mmcv_android_facerigv3_model")
            )!!;
        }

        override fun onLoadFdModel(): ByteArray {
            return readFileBytes(
                ModelResourceManager.getInstance()
                    .getResourceThenLoad("mmcv_android_mace_fd_model")
            )!!;
        }

        override fun onLoadFaModel(): ByteArray {
            return readFileBytes(
                ModelResourceManager.getInstance()
                    .getResourceThenLoad("mmcv_android_fa_model")
            )!!;
        }

        /**
         * Returns null for a null or non-existent file. The buffer is sized by available() and
         * filled with one read. Errors are logged and the buffer as it stands is returned, or null
         * if opening failed.
         */
        fun readFileBytes(file: File?): ByteArray? {
            var bytes: ByteArray? = null;
            if (file != null && file.exists()) {
                var inputStream: FileInputStream? = null;
                try {
                    inputStream = FileInputStream(file);
                    bytes = ByteArray(inputStream.available());
                    inputStream.read(bytes);
                } catch (e: Throwable) {
                    MDLog.printErrStackTrace("CVCENTER_", e)
                } finally {
                    // Errors while closing are swallowed so they do not replace the returned
                    // bytes.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            return bytes;
        }

        override fun onFaceRigStatusChanged(status: Boolean, faceRig: FaceRigAnim) {
        }

        override fun onFaceDetect(status: Int) {

        }

    }

    /**
     * Called from onModelPaths after a successful model load, registering a new provider each
     * time.
     */
    fun registerFaceRigHandler() {
        FacerigHelper.registerFaceRigHandler(
            FaceRigModelProvider()
        )
    }

    /**
     * The module list is rescanned only when detectDirty is set. Example: registering a beauty
     * module sets dirty, and the next frame finds it and detects. After it is unregistered, the
     * next scan finds nothing, and this returns null with no detection run.
     */
    fun detectHeads(renderFrameParams: MMRenderFrameParams): MMCVInfo? {
        if (detectDirty) {
            detectDirty = false;
            hasDetectModule = false;
            for (module in modules) {
                if ((module is FaceExpressionStatus) || module is IBeautyModule) {
                    hasDetectModule = true;
                    break;
                }
            }
        }

        if (hasDetectModule) {
            // Without camera mode or orientation state, frames are processed at orientation 0.
            val orientation: Int = if (cameraMode && orientationState != null) {
                orientationState!!.orientation
            } else {
                0
            }

            // Expression tracking is requested from the engine only if some sticker module
            // currently asks for it.
            var rigCallback = false;

            for (module in modules) {
                if (module is FaceExpressionStatus && module.needExpressionDetect) {
                    rigCallback = true;
                    break;
                }
            }

            val detectResult: MMCVInfo? =
                detector.processFrame(renderFrameParams, orientation, rigCallback);
            // The face callback fires only for a non-null result, on the render thread.
            if (detectResult != null && faceCallback != null) {
                faceCallback!!.onDetectHead(
                    detectResult
                )
            }
            return detectResult;
        }
        return null;
    }

    fun updateModuleState(renderFrameParams: MMRenderFrameParams) {

        // 首次渲染时配置贴纸滤镜参数
        if (!stickerFilterInitialized) {
            // Defaults to front facing unless the frame source is a camera, in which case its
            // facing is used.
            var defaultFrontCamera = true;
            for (module in modules) {
                if (module is FaceExpressionStatus) {
                    if (renderFrameParams.sourceDataMode is CameraDataMode) {
                        defaultFrontCamera =
                            (renderFrameParams.sourceDataMode as CameraDataMode).isFrontCamera;
                    }

                    val filterWidth = renderFrameParams.filterWidth
                    val filterHeight = renderFrameParams.filterHeight
                    // Modules configured on an earlier pass are skipped, so a reset from a new
                    // registration configures only the new modules.
                    if (module.stickerConfigured) {
                        continue
                    }
                    module.stickerFilter.setIsUseStickerOptimization(true)
                    module.stickerFilter.setScaleWidth(filterWidth)
                    module.stickerFilter.setScaleHeight(filterHeight)
                    module.stickerFilter.setDefaultCameraDirection(defaultFrontCamera)
                    module.stickerFilter.setFinishListener(FaceExpressionStatus.StickerFinishListener)
                    module.stickerFilter.setGestureDetectedListener(FaceExpressionStatus.GestureListener(module))
                    module.stickerConfigured = true
                }
            }
            //如果已经设置好了，后面就不需要尝试设置了
            stickerFilterInitialized = true;
        }

        var sourceDataMode = renderFrameParams.sourceDataMode;
        if (sourceDataMode is CameraDataMode) {
            //更新摄像头的反转状态
            if (sourceDataMode.isFrontCamera != frontCamera) {
                frontCamera = sourceDataMode.isFrontCamera;
                for (module in modules) {
                    if (module is FaceExpressionStatus) {
                        module.stickerFilter.switchCamera(frontCamera);
                    }
                }
            }
        }
    }
}
