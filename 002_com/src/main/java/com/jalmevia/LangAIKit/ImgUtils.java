/*
 * Packs ARGB pixel ints into model input buffers, either as interleaved bytes or as normalized
 * floats. Some variants pair each pixel with a value scaled from a lower-resolution mask. The Java
 * fill methods write into the buffer's backing array starting at arrayOffset and write nothing
 * when the buffer has no array. The native methods take a frame address and frame type in place of
 * a pixel array and are bound to the library loaded by the static block, which runs the first time
 * the class is used. Every fill method walks rows, then columns, and needs a pixel array of at
 * least input width times input height.
 */
package com.jalmevia.LangAIKit;

import java.nio.ByteBuffer;

class ImgUtils {
    static native void _setInstance(Object imgView);

    static native void _appendRGBData(int width, int height, long frameAddr, int frameType, ByteBuffer output);

    static native void _appendRGBDataFloat(int width, int height, float mean, float std, long frameAddr, int frameType, ByteBuffer output);

    static native void _appendGrayData(int width, int height, long frameAddr, int frameType, ByteBuffer output);

    static native void _appendGrayDataMask(int inputWidth, int inputHeight, int outputWidth, int outputHeight, byte[] mask, float scale, float offset, long frameAddr, int frameType, ByteBuffer output);

    static native void _appendRGBDataMask(int inputWidth, int inputHeight, int outputWidth, int outputHeight, byte[] mask, float scale, float offset, long frameAddr, int frameType, ByteBuffer output);

    static native void _appendRGBDataMaskInv(int inputWidth, int inputHeight, int outputWidth, int outputHeight, byte[] mask, float scale, float offset, long frameAddr, int frameType, ByteBuffer output);

    static native void _getTestData(long frameAddr, int frameType);

    ImgUtils() {
    }

    /**
     * Writes three bytes per pixel in R, G, B order and drops alpha; e.g. 0xFF102030 becomes 0x10,
     * 0x20, 0x30. The buffer position is neither read nor moved, so the array needs width*height*3
     * bytes past arrayOffset.
     */
    static void fillRgbBuffer(int[] pixels, ByteBuffer buffer, ModelConfig config) {
        if (buffer.hasArray()) {
            byte[] byteBuffer;
            int byteIdx;
            int y;
            int off;
            int offStep;
            int pixel;
            int pixel_r;
            int pixel_g;
            int pixel_b;
            byteBuffer = buffer.array();
            byteIdx = buffer.arrayOffset();
            y = 0;
            while (y < config.getInputHeight()) {
                for (off = 0; off < config.getInputWidth(); off++) {
                    pixel = pixels[y * config.getInputWidth() + off];
                    pixel_r = pixel >> 16 & 0xFF;
                    pixel_g = pixel >> 8 & 0xFF;
                    pixel_b = pixel & 0xFF;
                    offStep = byteIdx + 1;
                    byteBuffer[byteIdx] = (byte) pixel_r;
                    byteIdx = offStep + 1;
                    byteBuffer[offStep] = (byte) pixel_g;
                    offStep = byteIdx + 1;
                    byteBuffer[byteIdx] = (byte) pixel_b;
                    byteIdx = offStep;
                }
                y++;
            }
        }
    }

    /**
     * Unlike the other fill methods this one writes through putFloat from position zero. It
     * therefore advances the position, follows the buffer's byte order and needs width*height*12
     * bytes. std comes before mean in the parameter list.
     */
    static void fillNormalizedFloatBuffer(int[] pixels, ByteBuffer buffer, ModelConfig config, float std, float mean) {
        buffer.rewind();
        if (buffer.hasArray()) {
            int floatIdx;
            int y;
            int off;
            int pixel;
            floatIdx = 0;
            y = 0;
            while (y < config.getInputHeight()) {
                for (off = 0; off < config.getInputWidth(); off++) {
                    // floatIdx steps once per pixel, so it visits the pixels in the same row-major
                    // order as y*width+off.
                    pixel = pixels[floatIdx];
                    // Each channel becomes (c - mean) / std; e.g. c=200, mean=127.5 and std=127.5
                    // give 72.5/127.5 ≈ 0.5686.
                    buffer.putFloat((((float) (pixel >> 16 & 0xFF)) - mean) / std);
                    buffer.putFloat((((float) (pixel >> 8 & 0xFF)) - mean) / std);
                    buffer.putFloat((((float) (pixel & 0xFF)) - mean) / std);
                    floatIdx++;
                }
                y++;
            }
        }
    }

    /**
     * Writes two bytes per pixel: the green channel, then the matching mask value rescaled as gray
     * / 255 * std + mean.
     */
    static void fillGreenAlphaBuffer(int[] pixels, byte[] mask, ByteBuffer buffer, ModelConfig config, float mean, float std) {
        if (buffer.hasArray()) {
            byte[] byteAry = buffer.array();
            int offset = buffer.arrayOffset();
            // The width ratio is also used for rows, so input and output must share one ratio on
            // both axes; an output wider than the input gives 0, and the divisions below then
            // throw ArithmeticException.
            int scale = config.getInputWidth() / config.getOutputWidth();
            for (int y = 0; y < config.getInputHeight(); y++) {
                for (int x = 0; x < config.getInputWidth(); x++) {
                    int pixel = pixels[y * config.getInputWidth() + x];
                    // e.g. with ratio 2 and output width 128, pixel x=5, y=3 reads mask index
                    // (3/2)*128 + 5/2 = 130.
                    int gray = mask[(y / scale) * config.getOutputWidth() + (x / scale)] & 0xff;
                    float std_gray = gray / 255.0f * std + mean;
                    // The cast truncates toward zero; gray 255 with std 76.2 and mean 121.8 gives
                    // 198, and the byte cast keeps only the low eight bits.
                    gray = (int) std_gray;

                    int pixel_g = pixel >> 8 & 0xff;
                    byteAry[offset++] = (byte) pixel_g;
                    byteAry[offset++] = (byte) gray;
                }
            }
        }
    }


    /**
     * Writes four bytes per pixel, R, G, B, then an alpha taken from the covering mask cell as
     * mask / 255 * scale + offset.
     */
    static void fillRgbaMaskBuffer(int[] pixels, byte[] mask, ByteBuffer buffer, ModelConfig config, float scale, float offset) {
        if (buffer.hasArray()) {
            byte[] byteArray = buffer.array();
            int index = buffer.arrayOffset();
            // input pixels per mask cell along each axis
            int ratio = config.getInputWidth() / config.getOutputWidth();
            for (int y = 0; y < config.getInputHeight(); y++) {
                for (int x = 0; x < config.getInputWidth(); x++) {
                    int pixel = pixels[y * config.getInputWidth() + x];
                    // e.g. mask 128, scale 255 and offset 0 give alpha 128; results above 255 keep
                    // only their low eight bits after the cast below.
                    int alpha = (int) ((mask[(y / ratio) * config.getOutputWidth() + (x / ratio)] & 0xff) / 255.0f * scale + offset);

                    byteArray[index++] = (byte) (pixel >> 16 & 0xff);
                    byteArray[index++] = (byte) (pixel >> 8 & 0xff);
                    byteArray[index++] = (byte) (pixel & 0xff);
                    byteArray[index++] = (byte) alpha;
                }
            }
        }
    }


    /**
     * Same layout as fillRgbaMaskBuffer, but alpha comes from the inverted mask, so high mask
     * values give low alpha.
     */
    static void fillRgbaInvertedMaskBuffer(int[] pixels, byte[] mask, ByteBuffer buffer, ModelConfig config, float scale, float offset) {
        if (buffer.hasArray()) {
            byte[] byteArray = buffer.array();
            int index = buffer.arrayOffset();
            // input pixels per mask cell along each axis
            int ratio = config.getInputWidth() / config.getOutputWidth();
            for (int y = 0; y < config.getInputHeight(); y++) {
                for (int x = 0; x < config.getInputWidth(); x++) {
                    int pixel = pixels[y * config.getInputWidth() + x];
                    // e.g. mask 200, scale 255 and offset 0 give 255 - 200 = 55.
                    int alpha = (int) ((255 - (mask[(y / ratio) * config.getOutputWidth() + (x / ratio)] & 0xff)) / 255.0f * scale + offset);

                    byteArray[index++] = (byte) (pixel >> 16 & 0xff);
                    byteArray[index++] = (byte) (pixel >> 8 & 0xff);
                    byteArray[index++] = (byte) (pixel & 0xff);
                    byteArray[index++] = (byte) alpha;
                }
            }
        }
    }

    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError
        // and later uses of the class fail too, including the pure Java fill methods.
        System.loadLibrary("img-utils");
    }
}
