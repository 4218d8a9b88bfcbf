/*
 * Adds the face extra sub-model to the human action handle on the main dispatcher while holding
 * the filter's lock, and suspends until that work finishes.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun SenseMeFilter.loadFaceExtraScope() {
    coroutineScope {
        val loadFaceExtra = async(Dispatchers.Main) {
            synchronized(lock) {
                // With no created handle this does nothing, leaving faceExtraModelAdded and
                // detectConfig unchanged.
                if (createHumanActionHandleSuccess) {
                    val addSubModel = stHumanActionNative.addSubModelFromAssetFile(
                        SenseMeFilter.getFaceExtraModelName(), mContext.assets
                    )
                    Log.i(name, "add face extra model result: $addSubModel")
                    // A nonzero result is only logged, so the flag and the detect bit stay clear.
                    if (addSubModel == 0) {
                        faceExtraModelAdded = true
                        // enable the face extra bit in the detect config
                        detectConfig = detectConfig or 0x1000000L
                    }
                }
            }
        }
        loadFaceExtra.await()
    }
}
