package com.belraren.shortvideosdk.utils

import android.hardware.SensorManager
import android.opengl.Matrix

/**
 * Keeps the device tilt taken from a rotation matrix: recordRotation() stores the orientation
 * angles (degrees: azimuth, pitch, roll) and the matrix; revertRotation() undoes the stored
 * rotation on a model matrix.
 */
class OrientationHelper {
    val currentRotation = FloatArray(3)
    private val recorded = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val inverse = FloatArray(16)

    fun recordRotation(rotationMatrix: FloatArray) {
        System.arraycopy(rotationMatrix, 0, recorded, 0, 16)
        val angles = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, angles)
        for (i in 0 until 3) currentRotation[i] = Math.toDegrees(angles[i].toDouble()).toFloat()
    }

    fun revertRotation(modelMatrix: FloatArray) {
        if (Matrix.invertM(inverse, 0, recorded, 0)) {
            val out = FloatArray(16)
            Matrix.multiplyMM(out, 0, modelMatrix, 0, inverse, 0)
            System.arraycopy(out, 0, modelMatrix, 0, 16)
        }
    }
}
