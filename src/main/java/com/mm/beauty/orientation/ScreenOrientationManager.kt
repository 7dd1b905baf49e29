/*
 * Turns accelerometer readings into a screen orientation snapped to 0, 90, 180 or 270 and pushes
 * only changes to a single callback. One shared instance comes from getInstance, built on the
 * application context under a class lock. The owner registers sensorListener with sensorManager
 * and sets isListening. release unregisters if isListening is true, drops the callback, and clears
 * the shared instance only if it is still this object.
 */
package com.mm.beauty.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * 监听加速度传感器，把设备倾斜换算为 0/90/180/270 的屏幕方向。
 * 注册监听由调用方完成（sensorManager、sensor、sensorListener）。
 */
class ScreenOrientationManager private constructor(context: Context) {

    interface OrientationCallback {
        fun onOrientationChanged(orientation: Int)
    }

    /**
     * Both are null when the service or the accelerometer is missing. Callers then have nothing to
     * register.
     */
    val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    @Volatile
    var orientationCallback: OrientationCallback? = null

    @Volatile
    var isListening: Boolean = false

    /**
     * Starts at -1, so the first usable reading always reaches the callback.
     */
    private var orientation = -1

    val sensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val x = -event.values[0]
            val y = -event.values[1]
            val z = -event.values[2]
            // 设备接近水平时方向不确定，保持原值
            if (4 * (x * x + y * y) < z * z) return
            // Example: raw values (-9.8, 0, 0) become x = 9.8, y = 0, so atan2 is 0 and angle =
            // 90. Raw values (0, -9.8, 0) give atan2(-9.8, 0) = -90, so angle = 180.
            var angle = 90 - Math.toDegrees(atan2(-y.toDouble(), x.toDouble())).roundToInt()
            // Maps negative results into 0 to 359; for example, -90 becomes 270.
            angle = (angle % 360 + 360) % 360
            // Rounds to the nearest quarter: 44 gives 0, 45 gives 90, and 315 gives 360, which
            // wraps to 0.
            val snapped = (angle + 45) / 90 * 90 % 360
            if (snapped != orientation) {
                orientation = snapped
                orientationCallback?.onOrientationChanged(snapped)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(sensorListener)
        isListening = false
    }

    fun release() {
        // Unregisters only when flagged as listening, so release without a prior registration does
        // not touch the sensor manager.
        if (isListening) {
            stop()
        }
        orientationCallback = null
        // Takes the same lock as getInstance, so a newer instance created meanwhile is not
        // cleared.
        synchronized(ScreenOrientationManager::class.java) {
            if (instance === this) {
                instance = null
            }
        }
    }

    companion object {
        @Volatile
        var instance: ScreenOrientationManager? = null
            private set

        fun getInstance(context: Context): ScreenOrientationManager =
            instance ?: synchronized(ScreenOrientationManager::class.java) {
                // Checked again under the lock, so concurrent first calls build only one instance.
                // The application context is preferred, so no shorter-lived context is held.
                instance ?: ScreenOrientationManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
