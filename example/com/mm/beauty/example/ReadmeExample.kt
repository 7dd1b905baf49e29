/*
 * Runs the library once from start to finish under Robolectric and prints what happens. It writes
 * model files, prepares the manager and waits for the model status. It then registers a lookup
 * module and a sticker module, gives them an effect and a mask, renders one frame with a bright
 * square and one without, and tears the manager down. The callbacks print the face boxes and mask
 * names, so the result is read from the printed output.
 */
package com.mm.beauty.example

import android.os.Looper
import com.core.glcore.cv.MMCVInfo
import com.cosmos.beauty.model.MMRenderFrameParams
import com.cosmos.beauty.model.datamode.CameraDataMode
import com.cosmos.beauty.module.IMMRenderModuleManager
import com.cosmos.beauty.module.sticker.MaskLoadCallback
import com.mm.beauty.lookup.LookupModuleImpl
import com.mm.beauty.mask.MaskModel
import com.mm.beauty.render.RenderModuleManager
import com.mm.beauty.sticker.FaceExpressionStatus
import com.mm.mmutil.app.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The library as an app uses it, start to end; its output is read by eye. */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // AppContext is set up first because the stats reporter finds its file through
        // AppContext's context.
        AppContext.init(app)
        val download = File(app.filesDir, "mmcv_download").apply { mkdirs() }
        // Writes one plain-text file for each of the five model names into mmcv_download under
        // filesDir before prepare runs.
        listOf(
            "mmcv_android_fa_model", "mmcv_android_facedetect_model", "mmcv_android_od_model",
            "mmcv_android_facerigv3_model", "mmcv_android_mace_fd_model"
        ).forEach { File(download, it).writeText("model data of $it") }

        val manager = RenderModuleManager()
        val status = LinkedBlockingQueue<Boolean>()
        manager.prepare(true, object : IMMRenderModuleManager.CVModelStatusListener {
            override fun onCvModelStatus(available: Boolean) {
                status.add(available)
            }
        }, null, object : IMMRenderModuleManager.IDetectFaceCallback {
            override fun onDetectHead(info: MMCVInfo) {
                println("faces: ${info.maxFaceCnt}")
                for (i in 0 until info.maxFaceCnt) {
                    println("  face $i box (x, y, w, h): ${info.getFaceAttributeInfo(i).faceRect.joinToString()}")
                }
            }
        })
        // Waits up to ten seconds for the first status. poll returns null if none arrives, and
        // null is what gets printed then.
        println("model status: ${status.poll(10, TimeUnit.SECONDS)}")

        val lookup = LookupModuleImpl()
        val sticker = FaceExpressionStatus()
        // The modules are registered before the effect and mask are set, because LookupModuleTest
        // shows that a setEffect before registration puts nothing on the chain.
        manager.registerModule(lookup)
        manager.registerModule(sticker)
        File(app.filesDir, "warm.png").writeText("lookup table")
        val preset = File(app.filesDir, "warm.json").apply {
            writeText("""{"lookupUrl": "warm.png", "processUnits": ["lookup"]}""")
        }
        // The preset's relative lookupUrl resolves against the JSON's own folder, giving
        // filesDir/warm.png, which was written just above.
        lookup.setEffect(preset.path)
        lookup.setIntensity(0.8f)
        val mask = File(app.filesDir, "mask").apply { mkdirs() }
        // The one item has triggerType 0, so no element counts as expression-triggered and
        // expression detection stays off.
        File(mask, "params.json").writeText("""{"modelType": 0, "items": [{"name": "hat.png", "triggerType": 0}]}""")
        sticker.loadMask(mask, object : MaskLoadCallback {
            override fun onMaskLoaded(maskModel: MaskModel?) {
                println("mask loaded: ${maskModel?.items?.map { it.name }}")
            }
        })
        // The mask result reaches its callback through the main looper. Idling the looper runs it
        // here, before any frame is rendered.
        shadowOf(Looper.getMainLooper()).idle()

        for (bright in listOf(true, false)) {
            val frame = MMRenderFrameParams().apply {
                sourceDataMode = CameraDataMode()
                sourceDataWidth = 64
                sourceDataHeight = 48
                filterWidth = 64
                filterHeight = 48
                // 64 × 48 × 3 / 2 = 4608 bytes: a 3072-byte luma plane followed by 1536 chroma
                // bytes, all set to 40.
                frameData = ByteArray(64 * 48 * 3 / 2) { 40 }
                // Rows 12 to 29 and columns 20 to 37 of the luma plane form an 18 × 18 square
                // raised to 240. The dark frame leaves them at 40.
                if (bright) for (y in 12 until 30) for (x in 20 until 38) frameData[y * 64 + x] = 240.toByte()
            }
            println("${if (bright) "bright square" else "dark"} frame: output texture ${manager.renderFrame(1, frame)}")
        }
        // Called on the same thread that rendered, since destroyModuleChain refuses other threads.
        // The chain is destroyed before the manager is released.
        manager.destroyModuleChain()
        manager.release()
        println("chain destroyed, manager released")
    }
}
