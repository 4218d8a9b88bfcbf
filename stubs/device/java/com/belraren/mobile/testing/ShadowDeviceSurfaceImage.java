// Device stand-in (Robolectric shadow): an ImageReader image's RGBA pixel plane.
package com.belraren.mobile.testing;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * An image a phone's ImageReader gives out has its pixel planes; Robolectric's has none (getPlanes fails). This
 * gives an RGBA image its one plane of width x height x 4 bytes, as the device does. Registered in
 * robolectric.properties.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowDeviceSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

    @Implementation
    protected Image.Plane[] getPlanes() {
        final int width = getWidth();
        final ByteBuffer pixels = ByteBuffer.allocate(Math.max(width, 1) * Math.max(getHeight(), 1) * 4);
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return width * 4;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return pixels;
            }
        }};
    }
}
