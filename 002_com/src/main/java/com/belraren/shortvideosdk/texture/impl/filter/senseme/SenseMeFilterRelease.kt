/*
 * Destroys the native human action handle on the main dispatcher and then cancels the filter's
 * job, even when destruction throws.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.util.Log
import com.belraren.shortvideosdk.entity.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.releaseSenseMeFilter(filter: SenseMeFilter) {
    try {
        val destroyHumanActionJob = async(Dispatchers.Main) {
            // Clearing the flag after destroyInstance makes a second release skip destruction.
            if (filter.createHumanActionHandleSuccess) {
                filter.stHumanActionNative.destroyInstance()
                filter.createHumanActionHandleSuccess = false
            }
        }
        destroyHumanActionJob.await()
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
    } finally {
        // A finally block runs on success, error and cancellation alike, so the job is cancelled
        // in all three cases.
        filter.job.cancel()
    }
}
