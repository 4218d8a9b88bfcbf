/*
 * Connects a TextureView's surface lifecycle to the shared PlayerKit state. The first available
 * texture starts render preparation on the kit's pipeline. A texture kept from an earlier destroy
 * is handed back to the view instead of being prepared again. Size changes go to the kit's current
 * render.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.TextureView

import com.belraren.shortvideosdk.render.Render

class PlayerKitSurfaceTextureListener(private val kit: PlayerKit) :
    TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture?, width: Int, height: Int) {
        Log.i(kit.TAG, "onSurfaceTextureAvailable Texture view size=${width}x$height")
        // This texture was saved by onSurfaceTextureDestroyed, so the existing render setup is
        // reused.
        if (kit.surfaceTexture != null) {
            Log.i(kit.TAG, "onSurfaceTextureAvailable with non-null surface texture")
            kit.videoView?.surfaceTexture = kit.surfaceTexture
        } else {
            if (texture != null) {
                // prepareRender runs on the pipeline's queue, not on the UI thread. When pipeline
                // is null, preparation is skipped.
                kit.pipeline?.queueEvent(Runnable {
                    Log.i(kit.TAG, "onSurfaceTextureAvailable prepareRender")
                    kit.prepareRender(
                        texture, width, height
                    )
                })
            }
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        Log.i(kit.TAG, "onSurfaceTextureDestroyed")
        kit.surfaceTexture = surface
        // Returning false tells TextureView not to release the SurfaceTexture, which lets the kit
        // keep it for reattaching.
        return false
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        if (surface == null) {
            return
        }
        Log.i(kit.TAG, "updatePreview=${width}x${height}")
        val render: Render? = kit.render
        // Does nothing while no render exists yet.
        render?.updatePreview(surface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }
}
