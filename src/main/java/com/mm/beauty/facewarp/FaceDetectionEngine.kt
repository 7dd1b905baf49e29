/*
 * Runs per-frame face analysis for the beauty pipeline. Model file paths arrive through the
 * listener callbacks, and the detection model is loaded lazily on the first frame that needs it.
 * Each processFrame call first describes the frame and the detection settings in the reused
 * MMFrameInfo and MMParamsInfo objects, then runs VideoProcessor. When faces are found, it asks
 * BeautyProcessor for warp key points for each face. It can also run a face-rig pass, and it
 * returns everything in a fresh MMCVInfo.
 */
package com.mm.beauty.facewarp

import com.core.glcore.cv.MMCVInfo
import com.core.glcore.cv.MMFrameInfo
import com.core.glcore.cv.MMParamsInfo
import com.core.glcore.util.FacerigHelper
import com.cosmos.beauty.model.MMRenderFrameParams
import com.cosmos.beauty.model.datamode.CommonDataMode
import com.immomo.moment.util.ImageProcessUtil
import com.mm.beauty.api.ModelPathCallback
import com.mm.beauty.callback.ModelPathListener
import com.mm.beauty.setting.config.ModuleConfigController
import com.momocv.beauty.BeautyProcessor
import com.momocv.beauty.BeautyWarpInfo
import com.momocv.beauty.BeautyWarpParams
import com.momocv.beauty.XCameraWarpLevelParams
import com.momocv.videoprocessor.VideoProcessor

import java.io.File

/**
 * 人脸检测引擎
 * 负责模型加载、人脸检测（VideoProcessor）与 Beauty Warp
 */
internal class FaceDetectionEngine : ModelPathListener, ModelPathCallback {

    /**
     * Created on first use and kept for the engine's lifetime, so the loaded model stays with this
     * one VideoProcessor instance.
     */
    private val mVideoProcessor: VideoProcessor by lazy { VideoProcessor() }
    private val beautyProcessor: BeautyProcessor? by lazy { BeautyProcessor() }
    /**
     * Reused on every frame: processFrame overwrites its fields each call instead of allocating
     * new objects.
     */
    val mMMParamsInfo: MMParamsInfo by lazy { MMParamsInfo(1) }
    val mMMFrameInfo: MMFrameInfo by lazy { MMFrameInfo() }
    /**
     * Feeds warp level 1, which later also becomes the thin-face level of every detected face.
     */
    private var warpLevel: Float = 0f
    val faceRigParamsInfo: MMParamsInfo by lazy { MMParamsInfo(1) }
    val faceRigFrameInfo: MMFrameInfo by lazy { MMFrameInfo() }
    val beautyWarpParams: BeautyWarpParams by lazy { BeautyWarpParams() }

    /**
     * Written from the model-path callbacks and read in processFrame, hence volatile.
     */
    @Volatile
    private var modelPath: String? = null
    @Volatile
    private var modelDataPath: String? = null
    @Volatile
    private var modelLoaded = false

    /**
     * Expects the data file at index 0 and the model file at index 1. Null input, fewer than two
     * entries, or a missing file is ignored and the previous paths are kept. Clearing modelLoaded
     * makes the next frame reload from the new paths.
     */
    override fun setModelPaths(modelPaths: Array<String>?) {
        if (modelPaths == null) return
        if (modelPaths.size < 2) return
        val dataPath = modelPaths[0]
        val modPath = modelPaths[1]
        val dataFile = File(dataPath)
        val modFile = File(modPath)
        if (!dataFile.exists() || !modFile.exists()) return
        modelPath = modPath
        modelDataPath = dataPath
        modelLoaded = false
    }

    /**
     * Both callback interfaces route to the same path handling.
     */
    override fun onModelPaths(paths: Array<String>?) = setModelPaths(paths)

    /**
     * 处理一帧：人脸检测（VideoProcessor）+ Beauty Warp 关键点，返回 MMCVInfo。
     *
     * @param mmRenderFrameParams 已写入帧数据的参数
     * @param cameraAngle 相机旋转角度
     * @param runExpressionDetection 是否在本帧运行表情检测
     * @return 带人脸与美型关键点的 MMCVInfo；美型开关关闭或模型未加载时返回 null
     */
    fun processFrame(
        mmRenderFrameParams: MMRenderFrameParams,
        cameraAngle: Int,
        runExpressionDetection: Boolean
    ): MMCVInfo? {
        // The config flag gates the whole pipeline; with no config params the engine stays off and
        // returns null.
        val shouldApply = if (ModuleConfigController.params() != null) {
            ModuleConfigController.params()!!.get("mm_inner_beau") as Boolean
        } else {
            false
        }
        if (!shouldApply) return null
        // The model loads on the frame thread. A failed load leaves modelLoaded false, so loading
        // is retried on each later frame.
        if (!modelLoaded && modelPath != null && modelDataPath != null) {
            modelLoaded = mVideoProcessor.LoadModel(modelPath, modelDataPath)
        }
        if (!modelLoaded) return null

        val mmCVInfo = MMCVInfo()
        var rotateDegree = cameraAngle
        // For CommonDataMode, an unflipped frame has its angle mirrored: cameraAngle 90 becomes
        // 270, while 0 stays 0.
        val commonDataMode = mmRenderFrameParams.sourceDataMode as? CommonDataMode
        if (commonDataMode != null) {
            val flip = commonDataMode.isNeedFlip
            // The flip flag is read once and then cleared, so the later isNeedFlip reads in this
            // call see false for this data mode.
            commonDataMode.isNeedFlip = false
            if (!flip && rotateDegree != 0) {
                rotateDegree = 360 - rotateDegree
            }
        } else {
            // For other modes, an angle of 0 falls back to the source rotation; otherwise, for
            // example, 90 becomes 270 - 90 = 180.
            if (cameraAngle == 0) {
                rotateDegree = mmRenderFrameParams.sourceDataMode.cameraRotationDegree
            } else {
                rotateDegree = 270 - cameraAngle
            }
        }
        val restoreDegree = mmRenderFrameParams.sourceDataMode.cameraRotationDegree
        mmCVInfo.width = mmRenderFrameParams.sourceDataWidth
        mmCVInfo.height = mmRenderFrameParams.sourceDataHeight
        mmCVInfo.restoreDegree = restoreDegree
        mmCVInfo.setCameraDegree(rotateDegree)
        mmCVInfo.setFrameData(mmRenderFrameParams.frameData)
        mmCVInfo.isFrontCamera = mmRenderFrameParams.sourceDataMode.isNeedFlip
        mmCVInfo.setDataFormatType(mmRenderFrameParams.dataFormat)

        // The frame info points at the caller's buffer and its length rather than copying pixel
        // data.
        mMMFrameInfo.setFormat(mmRenderFrameParams.dataFormat)
        mMMFrameInfo.setWidth(mmRenderFrameParams.sourceDataWidth)
        mMMFrameInfo.setHeight(mmRenderFrameParams.sourceDataHeight)
        mMMFrameInfo.setDataPtr(mmRenderFrameParams.frameData)
        mMMFrameInfo.setDataLen(mmRenderFrameParams.frameData.size)
        // 行跨度按像素格式的每像素字节数计算
        when (mmRenderFrameParams.dataFormat) {
            18, 17 -> mMMFrameInfo.setStep_(mmRenderFrameParams.sourceDataWidth)
            // For example, a 720-pixel-wide frame in format 24 gets a step of 720 * 3 = 2160.
            24, 25 -> mMMFrameInfo.setStep_(mmRenderFrameParams.sourceDataWidth * 3)
            4, 5 -> mMMFrameInfo.setStep_(mmRenderFrameParams.sourceDataWidth * 4)
            else -> mMMFrameInfo.setStep_(mmRenderFrameParams.sourceDataWidth)
        }
        mMMParamsInfo.setRotateDegree(rotateDegree)
        mMMParamsInfo.setPoseEstimationType(1)
        mMMParamsInfo.setRestoreDegree(restoreDegree)
        mMMParamsInfo.setFlipedShow(mmRenderFrameParams.sourceDataMode.isNeedFlip)
        mMMParamsInfo.setAsynchronousFaceDetect(true)
        mMMParamsInfo.setBeautySwitch(false)
        mMMParamsInfo.setSkinSwitch(true)
        mMMParamsInfo.setWarpType(9)
        mMMParamsInfo.setWarpLevel1(warpLevel)
        mMMParamsInfo.setWarpLevel2(0f)
        mMMParamsInfo.setFaceAlignmentVersion(2)
        // Expression detection is the only detection setting the caller can toggle per frame.
        mMMParamsInfo.setExpressionSwitch(runExpressionDetection)
        mMMParamsInfo.setEyeClassifySwitch(false)
        mMMParamsInfo.setFov(45.0)
        mMMParamsInfo.setzFar(2000.0)
        mMMParamsInfo.setzNear(0.01)
        mMMParamsInfo.setFaceWarpGradualSwitch(false)

        // Detection writes its results into mmCVInfo.videoInfo, and adjustMMCVInfo then
        // post-processes them.
        mVideoProcessor.ProcessFrame(mMMFrameInfo.frame, mMMParamsInfo.videoParams, mmCVInfo.videoInfo)
        mmCVInfo.adjustMMCVInfo(9)

        // The warp stage runs only when detection produced a face list.
        if (mmCVInfo.videoInfo.facesinfo_ != null) {
            val beautyWarpInfo = BeautyWarpInfo()
            beautyWarpParams.image_width_ = mmCVInfo.width
            beautyWarpParams.image_height_ = mmCVInfo.height
            beautyWarpParams.is_stable_ = false
            beautyWarpParams.multifaces_switch_ = true
            beautyWarpParams.warp_type_ = 10
            beautyWarpParams.restore_degree_ = mmCVInfo.restoreDegree
            beautyWarpParams.rotate_degree_ = mmCVInfo.cameraDegree
            // Per-face level slots are freshly allocated each frame and start as null.
            beautyWarpParams.warp_level_group_ =
                arrayOfNulls<XCameraWarpLevelParams>(mmCVInfo.videoInfo.facesinfo_.size)
            // Landmark and Euler buffers are reused while the face count stays the same. They are
            // reallocated when it changes, for example from 1 to 2 faces.
            if (beautyWarpParams.landmarks104_ == null
                || beautyWarpParams.landmarks104_.size != mmCVInfo.videoInfo.facesinfo_.size
            ) {
                beautyWarpParams.landmarks104_ =
                    Array(mmCVInfo.videoInfo.facesinfo_.size) { FloatArray(104) }
            }
            if (beautyWarpParams.euler_angle_ == null
                || beautyWarpParams.euler_angle_.size != mmCVInfo.videoInfo.facesinfo_.size
            ) {
                beautyWarpParams.euler_angle_ =
                    Array(mmCVInfo.videoInfo.facesinfo_.size) { FloatArray(3) }
            }
            // Single levels are wrapped in one-element arrays for the warp parameters.
            beautyWarpParams.warp_level1_ = floatArrayOf(mMMParamsInfo.videoParams.warp_level1_)
            beautyWarpParams.warp_level2_ = floatArrayOf(mMMParamsInfo.videoParams.warp_level2_)
            if (mmCVInfo.maxFaceCnt > 0) {
                for (i in 0 until mmCVInfo.maxFaceCnt) {
                    // Faces without attribute info or original landmarks are skipped. Their
                    // landmark and angle entries keep earlier buffer contents, and their level
                    // slot stays null.
                    if (mmCVInfo.getFaceAttributeInfo(i) == null) continue
                    if (mmCVInfo.getFaceAttributeInfo(i).origlandmarks_104 == null) continue
                    // Landmarks are passed through ImageProcessUtil before being handed to the
                    // warp processor.
                    beautyWarpParams.landmarks104_[i] = ImageProcessUtil.transformLandMark104Points(
                        mmCVInfo.getFaceAttributeInfo(i).landmarks104
                    )
                    beautyWarpParams.euler_angle_[i] =
                        mmCVInfo.getFaceAttributeInfo(i).eulerAngles
                    // Each filled slot refers to the videoParams level object, whose thin-face
                    // level is set to warp level 1 and eye size to 0.
                    beautyWarpParams.warp_level_group_[i] =
                        mMMParamsInfo.videoParams.warp_level_group_
                    beautyWarpParams.warp_level_group_[i].mm_thin_face_ =
                        mMMParamsInfo.videoParams.warp_level1_
                    beautyWarpParams.warp_level_group_[i].eye_size_ = 0f
                }
            }
            // GetWarpKeyPoints fills beautyWarpInfo, and its source and destination points are
            // then copied into the result.
            beautyProcessor?.GetWarpKeyPoints(beautyWarpParams, beautyWarpInfo)
            mmCVInfo.setSrcWarpPoints(beautyWarpInfo.src_warp_points_)
            mmCVInfo.setDstWarpPoints(beautyWarpInfo.dst_warp_points_)
            val warpedLandmarks104 = beautyWarpInfo.warped_landmarks104_
            // Warped landmarks are assigned to faces by matching index.
            if (warpedLandmarks104 != null) {
                for (i in warpedLandmarks104.indices) {
                    mmCVInfo.getFaceAttributeInfo(i).setWarpedLandmark104(warpedLandmarks104[i])
                }
            }
        }

        // The face-rig pass runs whenever the helper enables it, even with no detected faces, and
        // reuses this frame's rotation and restore angles.
        if (FacerigHelper.isUseFacerig()) {
            faceRigParamsInfo.setRotateDegree(rotateDegree)
            faceRigParamsInfo.setRestoreDegree(restoreDegree)
            faceRigParamsInfo.setFlipedShow(mmRenderFrameParams.sourceDataMode.isNeedFlip)
            // The format is fixed here, so the step is set to the width regardless of the incoming
            // data format.
            faceRigFrameInfo.setFormat(17)
            faceRigFrameInfo.setWidth(mmRenderFrameParams.sourceDataWidth)
            faceRigFrameInfo.setHeight(mmRenderFrameParams.sourceDataHeight)
            faceRigFrameInfo.setDataPtr(mmRenderFrameParams.frameData)
            faceRigFrameInfo.setDataLen(mmRenderFrameParams.frameData.size)
            faceRigFrameInfo.setStep_(mmRenderFrameParams.sourceDataWidth)
            mmCVInfo.setSingleFaceRigInfo(
                FacerigHelper.process(faceRigFrameInfo, faceRigParamsInfo)
            )
        }
        // On this path, the result includes detection data even when no faces were found.
        return mmCVInfo
    }
}
