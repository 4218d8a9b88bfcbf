// Native library stand-in (Robolectric shadows): Fresco's animated GIF decoder (libgifimage of animated-gif),
// decoding with the JDK's javax.imageio GIF reader.
package com.belraren.library.image;

import android.graphics.Bitmap;

import com.facebook.animated.gif.GifFrame;
import com.facebook.animated.gif.GifImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * GifImage and GifFrame read the image through native methods of libgifimage, which this JVM can't load
 * (SoLoader is shadowed). These shadows decode the GIF with javax.imageio instead: its size, its frames with
 * their offsets, delays and disposal, and the NETSCAPE loop count (-1 when the file has none, as giflib's
 * reader reports). Registered in robolectric.properties, with com.facebook.animated.gif among the instrumented
 * packages.
 */
@Implements(GifImage.class)
public class ShadowGifImage {

    private static final List<String> DISPOSALS = Arrays.asList("none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious");

    private int width;
    private int height;
    private int loopCount = -1;
    private int size;
    private GifFrame[] frames;

    @Implementation
    protected static GifImage nativeCreateFromDirectByteBuffer(ByteBuffer buffer) throws IOException {
        // Copying the bytes out moves the buffer's position to its limit. The native decoder
        // instead reads the direct buffer's memory in place and leaves the position where it was.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return decode(bytes);
    }

    @Implementation
    protected static GifImage nativeCreateFromNativeMemory(long address, int size) throws IOException {
        byte[] bytes = new byte[size];
        ShadowNativeMemoryChunk.nativeCopyToByteArray(address, bytes, 0, size);
        return decode(bytes);
    }

    private static GifImage decode(byte[] bytes) throws IOException {
        // The GifImage is built with a native context of 0. The real library wraps a decoded
        // native image instead. Here every answer comes from the fields of this shadow that decode
        // fills in.
        GifImage image = ReflectionHelpers.callConstructor(GifImage.class, ClassParameter.from(long.class, 0L));
        ShadowGifImage gif = Shadow.extract(image);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
        Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        gif.width = number(screen, "logicalScreenWidth");
        gif.height = number(screen, "logicalScreenHeight");
        gif.size = bytes.length;
        gif.frames = new GifFrame[reader.getNumImages(true)];
        for (int i = 0; i < gif.frames.length; i++) {
            Node tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            Node place = child(tree, "ImageDescriptor");
            Node control = child(tree, "GraphicControlExtension");
            Node extensions = child(tree, "ApplicationExtensions");
            for (Node e = extensions == null ? null : extensions.getFirstChild(); e != null; e = e.getNextSibling()) {
                byte[] data = (byte[]) ((IIOMetadataNode) e).getUserObject();
                if ("NETSCAPE".equals(attribute(e, "applicationID")) && data.length >= 3) {
                    gif.loopCount = (data[1] & 0xff) | (data[2] & 0xff) << 8;
                }
            }
            GifFrame frame = ReflectionHelpers.callConstructor(GifFrame.class, ClassParameter.from(long.class, 0L));
            ShadowGifFrame shadow = Shadow.extract(frame);
            shadow.image = reader.read(i);
            shadow.x = number(place, "imageLeftPosition");
            shadow.y = number(place, "imageTopPosition");
            shadow.duration = control == null ? 0 : number(control, "delayTime") * 10;
            shadow.disposal = control == null ? 0 : DISPOSALS.indexOf(attribute(control, "disposalMethod"));
            shadow.transparent = control != null && "TRUE".equals(attribute(control, "transparentColorFlag"));
            gif.frames[i] = frame;
        }
        reader.dispose();
        return image;
    }

    private static Node child(Node node, String name) {
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (name.equals(c.getNodeName())) return c;
        }
        return null;
    }

    private static String attribute(Node node, String name) {
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

    private static int number(Node node, String name) {
        return Integer.parseInt(attribute(node, name));
    }

    @Implementation
    protected int nativeGetWidth() {
        return width;
    }

    @Implementation
    protected int nativeGetHeight() {
        return height;
    }

    @Implementation
    protected int nativeGetFrameCount() {
        return frames.length;
    }

    @Implementation
    protected int[] nativeGetFrameDurations() {
        int[] durations = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            durations[i] = ((ShadowGifFrame) Shadow.extract(frames[i])).duration;
        }
        return durations;
    }

    @Implementation
    protected int nativeGetDuration() {
        return Arrays.stream(nativeGetFrameDurations()).sum();
    }

    @Implementation
    protected int nativeGetLoopCount() {
        return loopCount;
    }

    @Implementation
    protected GifFrame nativeGetFrame(int index) {
        return frames[index];
    }

    @Implementation
    protected int nativeGetSizeInBytes() {
        return size;
    }

    /** A frame of the image: its picture as the GIF reader gave it, placed at its offset. */
    @Implements(GifFrame.class)
    public static class ShadowGifFrame {
        private BufferedImage image;
        private int x;
        private int y;
        private int duration;
        private int disposal;
        private boolean transparent;

        @Implementation
        protected void nativeRenderFrame(int width, int height, Bitmap bitmap) {
            bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        }

        @Implementation
        protected int nativeGetDurationMs() {
            return duration;
        }

        @Implementation
        protected int nativeGetWidth() {
            return image.getWidth();
        }

        @Implementation
        protected int nativeGetHeight() {
            return image.getHeight();
        }

        @Implementation
        protected int nativeGetXOffset() {
            return x;
        }

        @Implementation
        protected int nativeGetYOffset() {
            return y;
        }

        @Implementation
        protected int nativeGetDisposalMode() {
            return disposal;
        }

        @Implementation
        protected boolean nativeHasTransparency() {
            return transparent;
        }
    }
}
