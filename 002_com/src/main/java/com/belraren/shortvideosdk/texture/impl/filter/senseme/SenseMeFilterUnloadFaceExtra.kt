/*
 * Undoes loadFaceExtraScope under the filter's lock on the caller's thread, without checking
 * createHumanActionHandleSuccess.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.util.Log

internal fun SenseMeFilter.unloadFaceExtraModel() {
    synchronized(lock) {
        val delSubModel = stHumanActionNative
            .removeSubModelByConfig(512)
        Log.i(name, "remove face extra model result: $delSubModel")
        // Only a zero result clears the flag and the detect bit; otherwise both stay set.
        if (delSubModel == 0) {
            faceExtraModelAdded = false
            // clear the face extra bit in the detect config
            detectConfig = detectConfig and
                    0x1000000L.inv()
        }
    }
}
