/*
 * Covers renderFrame's detection switch, face info contents, chain membership on repeated
 * registration, destroyModuleChain's thread check, and the stats records for usage, failures and
 * cleanup. faces collects every info passed to the detect callback.
 */
package com.mm.beauty

import com.mm.beauty.facewarp.FaceDetectionEngine
import com.mm.beauty.filterchain.FilterChainOperator
import com.mm.beauty.module.DetectorAwareModule
import com.mm.beauty.render.RenderModuleManager
import com.mm.beauty.setting.config.ModuleConfigController
import com.mm.beauty.stats.BeautyStatsReporter
import com.mm.beauty.sticker.FaceExpressionStatus
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RenderFrameTest {

    private val faces = FaceRecorder()

    /**
     * Each manager is prepared outside camera mode with faces as the detect callback.
     */
    private fun manager() = setUpApp().let { RenderModuleManager() }.apply { prepare(false, null, null, faces) }

    /**
     * Reads every stored stats line as JSON. A missing file gives an empty list.
     */
    private fun stats() = BeautyStatsReporter.statsFile().takeIf { it.exists() }?.readLines()?.map(::JSONObject).orEmpty()

    @Test
    fun renderFrameDetectsFacesWhenSwitchedOnAndRendersTheChain() {
        val manager = manager()
        val beauty = TestBeautyModule()
        manager.registerModule(beauty)
        ModuleConfigController.params()!!["mm_inner_beau"] = false
        // With mm_inner_beau false, the input texture comes back and no detection callback fires.
        assertEquals(7, manager.renderFrame(7, frame(10, 20, 10)))
        assertTrue(faces.infos.isEmpty())

        ModuleConfigController.params()!!["mm_inner_beau"] = true
        // Outside camera mode, the source's rotation of 90 is reported as cameraDegree 90.
        val output = manager.renderFrame(7, frame(10, 20, 10, mode = com.cosmos.beauty.model.datamode.CameraDataMode().apply { cameraRotationDegree = 90 }))
        assertEquals(beauty.filter.renderTexture(7), output)
        val info = faces.infos.single()
        assertEquals(listOf(64, 48, 90), listOf(info.width, info.height, info.cameraDegree))
        assertEquals(1, info.maxFaceCnt)
        val face = info.getFaceAttributeInfo(0)
        assertArrayEquals(floatArrayOf(10f, 20f, 10f, 10f), face.faceRect, 0f)
        // The first 104 landmark values fall in the box's x range 10 to 19, and the rest in its y
        // range 20 to 29.
        assertTrue(face.landmarks104.withIndex().all { (i, v) -> if (i < 104) v in 10f..19f else v in 20f..29f })
        // 208 values, an x and a y for each of the 104 points.
        assertEquals(208, info.dstWarpPoints.size)
        assertArrayEquals(info.srcWarpPoints, face.warpedLandmark104, 0f)

        manager.renderFrame(7, frame())
        // A frame without a face still produces a callback, with 0 faces.
        assertEquals(0, faces.infos[1].maxFaceCnt)
    }

    @Test
    fun registeredModulesJoinTheChainOnceAndSwitchDetection() {
        val manager = manager()
        val chain = manager.filterChainOperator.chain
        manager.renderFrame(7, frame(10, 20, 10))
        // Nothing registered yet, so no detection runs.
        assertTrue(faces.infos.isEmpty())

        val sticker = FaceExpressionStatus()
        val aware = object : TestBeautyModule(), DetectorAwareModule {
            override var detector: FaceDetectionEngine? = null
        }
        manager.registerModule(sticker)
        manager.registerModule(sticker)
        manager.registerModule(aware)
        // Registering the sticker twice still leaves its filter on the chain only once, ahead of
        // the later module's filter.
        assertEquals(listOf(sticker.stickerFilter, aware.filter), lineFilters(chain))
        assertNotNull(aware.detector)
        manager.unRegisterModule(aware)
        manager.renderFrame(7, frame(10, 20, 10))
        // After the detector-aware module leaves, the remaining sticker still makes the frame run
        // detection once.
        assertEquals(1, faces.infos.size)

        manager.unRegisterModule(sticker)
        assertEquals(emptyList<Any>(), lineFilters(chain))
        // With no modules, the input texture returns and detection does not run.
        assertEquals(7, manager.renderFrame(7, frame(10, 20, 10)))
        assertEquals(1, faces.infos.size)
    }

    @Test
    fun destroyModuleChainOnlyOnTheRenderThread() {
        val manager = manager()
        val beauty = TestBeautyModule()
        manager.registerModule(beauty)
        manager.renderFrame(7, frame())
        var error: Throwable? = null
        // Called from another thread, destroy throws, records code -1004, and leaves the chain as
        // it is.
        thread { error = runCatching { manager.destroyModuleChain() }.exceptionOrNull() }.join()
        assertTrue(error is IllegalThreadStateException)
        assertEquals(-1004, stats().last().getInt("code"))
        assertEquals(listOf(beauty.filter), lineFilters(manager.filterChainOperator.chain))

        // On the thread that rendered, destroy empties the chain and destroys each filter.
        manager.destroyModuleChain()
        assertTrue(lineFilters(manager.filterChainOperator.chain).isEmpty())
        assertTrue(beauty.filter.isDestroyed)
    }

    @Test
    fun statsKeepUsageOnceReportFailuresAndAreCleanedWhenSwitchedOn() {
        val manager = manager()
        RenderModuleManager()
        // A second manager does not add a second usage record.
        assertEquals(1, stats().count { it.optInt("logType") == 1 })

        manager.registerModule(TestBeautyModule())
        val broken = frame().apply { frameData = ByteArray(10) }
        // A 10-byte buffer cannot be rendered: the input texture returns and code -1005 is
        // recorded.
        assertEquals(7, manager.renderFrame(7, broken))
        assertEquals(-1005, stats().last().getInt("code"))

        manager.release()
        // release keeps the stats while statsOn is false and deletes them once it is true.
        assertFalse(stats().isEmpty())
        ModuleConfigController.statsOn = true
        manager.release()
        assertTrue(stats().isEmpty())
    }
}
