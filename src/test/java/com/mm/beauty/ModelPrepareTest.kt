/*
 * Checks that prepare reports true when models are local or can be downloaded and false when
 * neither holds, and that face-rig data is served through the provider.
 */
package com.mm.beauty

import com.core.glcore.cv.ObjectDetector
import com.core.glcore.util.FacerigHelper
import com.cosmos.beauty.module.IMMRenderModuleManager
import com.mm.beauty.render.RenderModuleManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ModelPrepareTest {

    /**
     * Builds a fresh manager outside camera mode and returns the first status, or null after ten
     * seconds.
     */
    private fun prepare(): Boolean? {
        val status = LinkedBlockingQueue<Boolean>()
        RenderModuleManager().prepare(false, object : IMMRenderModuleManager.CVModelStatusListener {
            override fun onCvModelStatus(available: Boolean) {
                status.add(available)
            }
        }, null, null)
        return status.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun prepareResolvesLocalModelsOrDownloadsThemOrReportsThemMissing() {
        val (local, _) = setUpApp(modelsLocal = true)
        assertEquals(true, prepare())
        // Local models: the object detector points at the od file in the local folder, and face
        // rig is switched on.
        assertEquals(File(local, "mmcv_android_od_model").absolutePath, ObjectDetector.getInstance().modelPath)
        assertTrue(FacerigHelper.isUseFacerig())

        val (local2, _) = setUpApp(modelsLocal = false, modelsToDownload = true)
        assertEquals(true, prepare())
        // Downloaded models are written locally with the served contents.
        assertEquals("served mmcv_android_fa_model", File(local2, "mmcv_android_fa_model").readText())

        setUpApp(modelsLocal = false, modelsToDownload = false)
        // With no local or downloadable models, the status is false.
        assertEquals(false, prepare())
    }

    @Test
    fun faceRigModelsAreReadThroughTheResourceManager() {
        setUpApp(modelsLocal = false, modelsToDownload = true)
        // Each loader returns the exact bytes served for its model name.
        val provider = RenderModuleManager.FaceRigModelProvider()
        assertArrayEquals("served mmcv_android_facerigv3_model".toByteArray(), provider.onLoadFaceRigModel())
        assertArrayEquals("served mmcv_android_mace_fd_model".toByteArray(), provider.onLoadFdModel())
        assertArrayEquals("served mmcv_android_fa_model".toByteArray(), provider.onLoadFaModel())
    }
}
