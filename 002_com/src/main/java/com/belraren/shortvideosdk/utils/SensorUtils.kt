package com.belraren.shortvideosdk.utils

import android.hardware.SensorManager
import android.view.Surface
import com.belraren.shortvideosdk.entity.Accelerometer

/** The device orientation a recording started in, and rotation-vector conversion for the display. */
object SensorUtils {

    /** Set when a recording starts; the renderer turns its output by it. */
    @JvmStatic
    var recordOrientation: Accelerometer.CLOCKWISE_ANGLE = Accelerometer.CLOCKWISE_ANGLE.Deg90

    /** Turns a rotation vector into a 4x4 rotation matrix in display coordinates. */
    @JvmStatic
    fun sensorRotationVectorToMatrix(values: FloatArray, displayRotation: Int, matrix: FloatArray) {
        val raw = FloatArray(16)
        SensorManager.getRotationMatrixFromVector(raw, values)
        when (displayRotation) {
            Surface.ROTATION_90 -> SensorManager.remapCoordinateSystem(raw, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, matrix)
            Surface.ROTATION_180 -> SensorManager.remapCoordinateSystem(raw, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, matrix)
            Surface.ROTATION_270 -> SensorManager.remapCoordinateSystem(raw, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, matrix)
            else -> System.arraycopy(raw, 0, matrix, 0, 16)
        }
    }
}
