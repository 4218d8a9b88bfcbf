// Device stand-in (Robolectric shadow): a TextureView's SurfaceTexture, as a phone's hardware window gives it.
package com.belraren.mobile.testing;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone a TextureView gets its SurfaceTexture when its hardware-accelerated window first draws it, and
 * tells its listener (onSurfaceTextureAvailable); Robolectric has no hardware layer, so the surface never
 * comes and the video players of the app wait for it forever. This gives a laid-out TextureView its
 * surface as the device would, when it first gets a size. Registered in robolectric.properties.
 */
@Implements(TextureView.class)
public class ShadowDeviceTextureView extends ShadowTextureView {

    @RealObject
    private TextureView realView;

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        SurfaceTexture surface = ReflectionHelpers.getField(realView, "mSurface");
        TextureView.SurfaceTextureListener listener = ReflectionHelpers.getField(realView, "mListener");
        if (w <= 0 || h <= 0) {
            return;
        }
        if (surface == null) {
            surface = new SurfaceTexture(false);
            surface.setDefaultBufferSize(w, h);
            ReflectionHelpers.setField(realView, "mSurface", surface);
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, w, h);
            }
        } else {
            surface.setDefaultBufferSize(w, h);
            if (listener != null) {
                listener.onSurfaceTextureSizeChanged(surface, w, h);
            }
        }
    }
}
