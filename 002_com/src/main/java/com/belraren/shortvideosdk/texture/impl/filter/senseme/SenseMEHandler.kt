/*
 * A Handler on the main looper. Each notify method posts a lambda, so the listener's callbacks run
 * on the main thread in the order they were posted, whichever thread calls. The two enums name the
 * face actions and hand gestures that can be reported, each with a NONE value.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.os.Handler
import android.os.Looper

/**
 * Passes what SenseMeFilter detects (face actions and hand gestures, found and lost) from the
 * render thread to the listener on the main thread.
 */
class SenseMEHandler(private val listener: SenseMEDetectionListener) : Handler(Looper.getMainLooper()) {

    enum class FaceType {
        FACE_TYPE_NONE, FACE_TYPE_EYE_BLINK, FACE_TYPE_MOUTH_AH, FACE_TYPE_HEAD_YAW, FACE_TYPE_HEAD_PITCH,
        FACE_TYPE_BROW_JUMP
    }

    enum class GestureType {
        GESTURE_TYPE_NONE, GESTURE_TYPE_PALM, GESTURE_TYPE_GOOD, GESTURE_TYPE_OK, GESTURE_TYPE_PISTOL,
        GESTURE_TYPE_FINGER_INDEX, GESTURE_TYPE_FINGER_HEART, GESTURE_TYPE_LOVE, GESTURE_TYPE_SCISSOR,
        GESTURE_TYPE_CONGRATULATE, GESTURE_TYPE_HOLDUP
    }

    interface SenseMEDetectionListener {
        fun onHumanFaceDetected(type: FaceType)
        fun onHumanFaceLost()
        fun onHumanHandDetected(type: GestureType)
        fun onHumanHandLost()
    }

    fun notifyHumanFaceDetected(type: FaceType) {
        // The type is captured in the posted lambda, so the value at call time is delivered even
        // if detection moves on.
        post { listener.onHumanFaceDetected(type) }
    }

    fun notifyHumanFaceLost() {
        post { listener.onHumanFaceLost() }
    }

    fun notifyHumanHandDetected(type: GestureType) {
        post { listener.onHumanHandDetected(type) }
    }

    fun notifyHumanHandLost() {
        post { listener.onHumanHandLost() }
    }
}
