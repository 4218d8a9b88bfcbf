// Renderer stand-in (Robolectric shadow): the GPU posting a swapped EGL window surface's frame to its consumer.
package com.belraren.mobile.testing;

import android.graphics.Canvas;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowEGL14;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * On a phone, swapping an EGL window surface posts the drawn frame to the surface's consumer; Robolectric's EGL
 * draws nothing, so an ImageReader behind a window surface (the video encoder's input) never gets a frame.
 * This posts one frame to an ImageReader's surface on each swap, as the GPU would (in the native graphics mode,
 * to any Surface). Registered in robolectric.properties.
 */
@Implements(EGL14.class)
public class ShadowDeviceEGL14 extends ShadowEGL14 {

    private static final Map<EGLSurface, Object> WINDOWS = new IdentityHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
        synchronized (WINDOWS) {
            WINDOWS.put(surface, window);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window;
        synchronized (WINDOWS) {
            window = WINDOWS.get(surface);
        }
        // In the legacy graphics mode only an ImageReader's (fake) surface takes a posted frame; in the native
        // mode every Surface is a real one with its consumer (an ImageReader's gets the frame as an image).
        boolean nativeGraphics = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        if (window instanceof Surface && (nativeGraphics || window.getClass().getName().contains("ShadowImageReader"))) {
            Surface target = (Surface) window;
            try {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            } catch (RuntimeException closed) {
                return false;
            }
        }
        return ShadowEGL14.eglSwapBuffers(display, surface);
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        synchronized (WINDOWS) {
            WINDOWS.remove(surface);
        }
        return true;
    }
}
