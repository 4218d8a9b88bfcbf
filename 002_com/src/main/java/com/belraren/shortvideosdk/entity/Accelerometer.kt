/*
 * Tracks device tilt with the accelerometer and forwards rotation-vector orientation to one
 * listener as a 16-element matrix. start registers a single SensorEventListener for both sensors
 * and stop unregisters it, and the running flag turns repeated calls into no-ops. Accelerometer
 * events decide whether the device is tilted and set currentAngle. Rotation-vector events reach
 * the listener only while that tilted flag is set. currentAngle lives in the companion, so every
 * instance writes the same value and callers read it through the static getters.
 */
package com.belraren.shortvideosdk.entity

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.belraren.shortvideosdk.utils.SensorUtils
import kotlin.math.abs

class Accelerometer(ctx: Context) {

    companion object {
        /**
         * Shared by all instances; start resets it to Deg90, and after that only a tilted
         * accelerometer reading changes it.
         */
        private var currentAngle = CLOCKWISE_ANGLE.Deg90
        fun getAngleValue(): Int {
            return currentAngle.value
        }

        fun getAngle(): CLOCKWISE_ANGLE {
            return currentAngle
        }
    }

    /**
     * value is a quarter-turn index, so Deg270 reports 3, not 270.
     */
    enum class CLOCKWISE_ANGLE(val value: Int) {
        Deg0(0),
        Deg90(1),
        Deg180(2),
        Deg270(3),
    }

    interface OrientationListener {
        fun onRotationChanged(rotationMatrix: FloatArray)
    }

    private var sensorManager: SensorManager
    private var running = false
    private var listener: OrientationListener? = null

    fun setListener(listener: OrientationListener?) {
        this.listener = listener
    }

    /**
     * The same array instance is handed to the listener on every rotation event.
     */
    private var rotationMatrix: FloatArray = FloatArray(16)
    private val sensorListener: SensorEventListener

    private var tilted = false

    fun start() {
        if (running) {
            return
        }
        running = true
        currentAngle = CLOCKWISE_ANGLE.Deg90
        // The rotation vector is sampled at the faster game rate and the accelerometer at the
        // normal rate, both through the one sensorListener.
        sensorManager.registerListener(
            sensorListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
            SensorManager.SENSOR_DELAY_GAME
        )
        sensorManager.registerListener(
            sensorListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    fun stop() {
        if (!running) {
            return
        }
        running = false
        sensorManager.unregisterListener(sensorListener)
    }

    init {
        sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorListener = object : SensorEventListener {
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

            override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                // The display rotation is read through the context as an Activity and passed along
                // with the raw vector values.
                SensorUtils.sensorRotationVectorToMatrix(
                    event.values,
                    (ctx as Activity).windowManager.defaultDisplay.rotation,
                    rotationMatrix
                )
                if (tilted) {
                    listener?.onRotationChanged(rotationMatrix)
                }
            } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                    val x = event.values[0]
                    val y = event.values[1]
                    // A reading counts as tilted when either axis exceeds 3 in magnitude;
                    // otherwise currentAngle keeps its last value and rotation updates are held
                    // back.
                    tilted = abs(x) > 3 || abs(y) > 3
                    if (tilted) {
                        // The dominant axis picks the angle: x=-5, y=2 gives |x|>|y| with x
                        // negative, so Deg180, while x=1, y=4 gives Deg90.
                        currentAngle = if (abs(x) > abs(y)) {
                            if (x > 0) {
                                CLOCKWISE_ANGLE.Deg0
                            } else {
                                CLOCKWISE_ANGLE.Deg180
                            }
                        } else {
                            if (y > 0) {
                                CLOCKWISE_ANGLE.Deg90
                            } else {
                                CLOCKWISE_ANGLE.Deg270
                            }
                        }
                    }
                 }
            }
        }
    }
}
