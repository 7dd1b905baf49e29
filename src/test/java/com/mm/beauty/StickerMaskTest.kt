/*
 * Checks that the sticker module's filter is set up on the first frame, that masks load onto it
 * and switch expression detection on, that clear undoes both, and that a no-op loader does
 * nothing. Every load result must arrive on the main looper.
 */
package com.mm.beauty

import android.os.Looper
import com.cosmos.beauty.model.datamode.CameraDataMode
import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.mm.beauty.mask.MaskModel
import com.mm.beauty.render.RenderModuleManager
import com.mm.beauty.sticker.FaceExpressionStatus
import com.mm.beauty.sticker.NoOpStickerMaskLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerMaskTest {

    private val loaded = mutableListOf<MaskModel?>()
    private val callback = object : MaskLoadCallback {
        override fun onMaskLoaded(maskModel: MaskModel?) {
            // Fails the test if a result is delivered off the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            loaded += maskModel
        }
    }

    @Test
    fun stickerModuleLoadsMasksOntoItsFilterAndTurnsOnExpressionDetection() {
        val (dir, _) = setUpApp()
        val mask = File(dir, "smile").apply { mkdirs() }
        File(mask, "params.json").writeText(
            """{"modelType": 0, "wrapType": 1, "thinFace": 0.2, "bigEye": 0.3, "items": [{"name": "smile.png", "triggerType": 2}]}"""
        )
        val faces = FaceRecorder()
        val manager = RenderModuleManager()
        manager.prepare(false, null, null, faces)
        val sticker = FaceExpressionStatus()
        manager.registerModule(sticker)
        manager.renderFrame(7, frame(10, 20, 10, mode = CameraDataMode().apply { isFrontCamera = true }))
        val filter = sticker.stickerFilter
        // The first rendered frame configures the filter's scale, camera facing and both
        // listeners.
        assertEquals(listOf(128, 96, 1), listOf(filter.scaleWidth, filter.scaleHeight, if (filter.frontCamera) 1 else 0))
        assertTrue(filter.finishListener != null && filter.gestureDetectedListener != null)
        // No mask is loaded yet, so the expression switch is off.
        assertFalse(faces.infos.last().videoInfo.expression_switch_)

        sticker.loadMask(mask, callback)
        // A folder without params.json gives a null result.
        sticker.loadMask(File(dir, "empty"), callback)
        // Runs both posted results in order: the mask model first, then null.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mask, null), loaded.map { it?.folder })
        // The item path sits under model type 0. thinFace is applied because wrapType 1 is above
        // 0.
        assertEquals(listOf(File(mask, "smile.png").path), filter.masks[0])
        assertEquals(0.2f, filter.thinFace)
        manager.renderFrame(7, frame(10, 20, 10, mode = CameraDataMode().apply { isFrontCamera = false }))
        // The item's triggerType 2 turns the expression switch on, and camera facing follows each
        // frame.
        assertTrue(faces.infos.last().videoInfo.expression_switch_)
        assertFalse(filter.frontCamera)

        sticker.clear()
        // clear empties the masks, destroys the filter and resets the detection flag.
        assertTrue(filter.masks.isEmpty() && filter.isDestroyed)
        assertFalse(sticker.needExpressionDetect)

        val noOp = FaceExpressionStatus(::NoOpStickerMaskLoader)
        noOp.loadMask(mask, callback)
        shadowOf(Looper.getMainLooper()).idle()
        // The no-op loader delivers no result and adds no masks.
        assertEquals(2, loaded.size)
        assertTrue(noOp.stickerFilter.masks.isEmpty())
    }
}
