/*
 * A Runnable that attaches a surface texture to the kit's renderer. Then, on the render thread, it
 * sizes the view from the video config, signals that the preview is ready and marks the kit
 * PREPARED.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.graphics.SurfaceTexture

class RecordKitStartPreview(val kit: RecordKit, val screenTexture: SurfaceTexture, val width: Int, val height: Int) : Runnable {

    override fun run() {
        kit.render?.attachSurface(screenTexture, width, height)
        kit.render?.post(Runnable {
            kit.render?.setViewSize(kit.mediaContext.videoConfig.width, kit.mediaContext.videoConfig.height)
            kit.mediaContext.notifyPreviewReady()
            // This check stops onPrepared from firing again if the kit is already PREPARED.
            if (kit.status !== RecordKit.Status.PREPARED) {
                kit.status = RecordKit.Status.PREPARED
                kit.onStateListener?.onPrepared()
            }
        })
    }
}
