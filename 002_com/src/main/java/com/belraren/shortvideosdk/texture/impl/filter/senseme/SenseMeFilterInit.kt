/*
 * Loads the SenseMe filter's native models and then marks the filter ready. All native setup runs
 * in one async block on Dispatchers.Main, and the caller suspends on await, so the steps run in
 * order. The filter becomes kReady only after that block finishes without an exception. Only then,
 * and only if a sticker item is configured, is loadFaceExtra called.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.util.Log
import com.belraren.shortvideosdk.entity.DebugLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Any exception other than cancellation is caught and logged only when DebugLog is enabled; status is then never set to
 * kReady.
 */
internal suspend fun CoroutineScope.initSenseMeFilter(filter: SenseMeFilter) {
    try {
        val initSenseMeModels = async(Dispatchers.Main) {
            filter.initBeauty()
            filter.initSticker()
            filter.initFaceAttribute()
            filter.initObjectTrack()
            // detectConfig starts from the sticker's trigger actions; loadFaceExtraScope and
            // unloadFaceExtraModel later set and clear one bit of this value.
            filter.detectConfig = filter.stStickerNative.triggerAction
            val result = filter.stHumanActionNative.createInstanceFromAssetFile(
                SenseMeFilter.getActionModelName(),
                filter.humanActionCreateConfig,
                filter.mContext.assets
            )
            Log.i(
                filter.name,
                "the result for createInstance for human_action=$result"
            )
            // Zero means the handle was created; the flag set here gates sub-model loading and
            // releaseSenseMeFilter.
            if (result == 0) {
                filter.createHumanActionHandleSuccess = true
                filter.stHumanActionNative.setParam(2, 0.35f)
                val addSubModel = filter.stHumanActionNative.addSubModelFromAssetFile(
                    SenseMeFilter.getBody73PointsModelName(),
                    filter.mContext.assets
                )
                Log.i(filter.name, "add body contour model result: $addSubModel")
            }
        }
        // await rethrows any exception from the block, so a failure skips both kReady and the face
        // extra load.
        initSenseMeModels.await()
        filter.updateStatus(SenseMeFilter.Status.kReady)
        if (filter.faceuConfig.stickerItem != null)
            filter.loadFaceExtra()
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of being swallowed by the generic catch
        // below.
        throw e
    } catch (e: Exception) {
        val messages = arrayOf<Any?>(e.toString())
        if (DebugLog.isEnabled()) {
            if (messages.isEmpty()) {
                Log.e(CoroutineScope::class.simpleName, "null")
            } else {
                val message = if (messages.size == 1) messages[0].toString() else messages.contentToString()
                Log.e(CoroutineScope::class.simpleName, message)
            }
        }
    }
}
