/*
 * Passes the completion of a media handling job back to RecordKit on the UI thread, picking the
 * finish handler by comparing the job id with the kit's merge, reverse, transcode, mux and split
 * indices.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.belraren.shortvideosdk.widget.EditCliApi

class RecordKitEditorCallback(val kit: RecordKit, val context: Context?)
    : EditCliApi.EditorKitCallback {
    override fun onMediaHandledFinish(id: Int, result: Int, path: String) {
        // The context must be a non-null Activity, or this cast throws before anything is posted.
        val activity = context as Activity
        activity.runOnUiThread {
            Log.i(kit.TAG, String.format("id: %d result: %d + path: %s", id, result, path))
            // An id that matches none of the indices is only logged.
            if (id == kit.MERGE_INDEX) {
                kit.onMergeFinish(result)
            } else if (id == kit.REVERSE_INDEX) {
                kit.onReverseFinish(result)
            } else if (id == kit.TRANSCODE_INDEX) {
                kit.onTransCodeFinish(result)
            } else if (id == kit.MUX_INDEX) {
                kit.onMuxFinish(result)
            } else if (id == kit.SPLIT_INDEX) {
                kit.onSplitFinish(result)
            }
        }
    }
}
