/*
 * Drives the accelerometer through Robolectric's shadow sensor manager and checks how the reported
 * orientation changes cameraDegree in camera mode. It also checks that release unregisters the
 * listener and clears the singleton, and that with no sensor present nothing registers and degrees
 * stay 0.
 */
package com.mm.beauty

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.mm.beauty.orientation.ScreenOrientationManager
import com.mm.beauty.render.RenderModuleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class OrientationTest {

    @Test
    fun cameraFramesFollowTheAccelerometerUntilRelease() {
        setUpApp()
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val faces = FaceRecorder()
        val manager = RenderModuleManager()
        manager.prepare(true, null, null, faces)
        // A second prepare must not register a second sensor listener.
        manager.prepare(true, null, null, faces)
        assertEquals(1, sensors.listeners.size)
        manager.registerModule(TestBeautyModule())

        // No reading yet, so the orientation is still 0 for this frame.
        manager.renderFrame(7, frame(10, 20, 10))
        // (-9.8, 0, 0) snaps to 90 before the second frame.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(-9.8f, 0f, 0f)).build())
        manager.renderFrame(7, frame(10, 20, 10))
        // (0, -9.8, 0) snaps to 180 before the third frame.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, -9.8f, 0f)).build())
        manager.renderFrame(7, frame(10, 20, 10))
        // A camera angle of 90 becomes 180, 180 becomes 90, and 0 falls back to the source's rotation.
        assertEquals(listOf(0, 180, 90), faces.infos.map { it.cameraDegree })

        manager.release()
        assertTrue(sensors.listeners.isEmpty())
        // release unregisters the listener and clears the shared orientation instance.
        assertNull(ScreenOrientationManager.instance)

        sensors.removeSensor(accelerometer)
        val noSensor = RenderModuleManager()
        noSensor.prepare(true, null, null, faces)
        noSensor.registerModule(TestBeautyModule())
        noSensor.renderFrame(7, frame(10, 20, 10))
        assertTrue(sensors.listeners.isEmpty())
        // With the accelerometer removed, nothing is registered and the last frame's degree stays
        // 0.
        assertEquals(0, faces.infos.last().cameraDegree)
        noSensor.release()
    }
}
