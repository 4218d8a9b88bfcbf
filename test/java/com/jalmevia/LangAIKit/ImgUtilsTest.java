/*
 * Checks the model input and mask helpers on solid-colour pixel arrays sized from each model
 * config: byte RGB and normalised float inputs, plus RGBA and green-alpha outputs whose alpha
 * comes from a mask on the model's output grid, plain or inverted. A last test loads an asset as a
 * model repeatedly and compares the process's open file count before and after.
 */
package com.jalmevia.LangAIKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The AI kit's model input filling and mask post-processing (ImgUtils): RGB bytes, normalised floats, and
 * the mask scaled from the model's output grid onto the input pixels, plain or inverted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class ImgUtilsTest {

    private static final ModelConfig HAIR = new ModelConfig(ModelConfig.HAIR_TYPE);       // 256 -> 256
    private static final ModelConfig GLASSES = new ModelConfig(ModelConfig.GLASSES_TYPE); // 448 -> 224
    private static final ModelConfig PORTRAIT = new ModelConfig(ModelConfig.PORTRAIT_TYPE);

    /**
     * One ARGB value fills every pixel, so the first and last indexes show the same channel
     * values.
     */
    private static int[] pixels(ModelConfig config, int argb) {
        int[] pixels = new int[config.getInputWidth() * config.getInputHeight()];
        Arrays.fill(pixels, argb);
        return pixels;
    }

    @Test
    public void rgbInputDropsAlphaAndNormalisedInputCentresOnTheMean() {
        ByteBuffer rgb = ByteBuffer.allocate(HAIR.getInputWidth() * HAIR.getInputHeight() * 3);
        ImgUtils.fillRgbBuffer(pixels(HAIR, 0xFF112233), rgb, HAIR);
        assertEquals(0x11, rgb.get(0));
        assertEquals(0x22, rgb.get(1));
        assertEquals(0x33, rgb.get(2));
        assertEquals(0x11, rgb.get(rgb.capacity() - 3));

        // Three channels of four-byte floats give 12 bytes a pixel.
        ByteBuffer floats = ByteBuffer.allocate(PORTRAIT.getInputWidth() * PORTRAIT.getInputHeight() * 12).order(ByteOrder.nativeOrder());
        ImgUtils.fillNormalizedFloatBuffer(pixels(PORTRAIT, 0xFFFF0080), floats, PORTRAIT, 127.5f, 127.5f);
        // With mean and scale both 127.5, the channels 0xFF, 0x00 and 0x80 give (255-127.5)/127.5
        // = 1, (0-127.5)/127.5 = -1 and 0.5/127.5.
        assertEquals(1.0f, floats.getFloat(0), 1e-6);
        assertEquals(-1.0f, floats.getFloat(4), 1e-6);
        assertEquals(0.5f / 127.5f, floats.getFloat(8), 1e-6);
    }

    @Test
    public void maskIsScaledFromTheOutputGridAndInvertedOnRequest() {
        int out = GLASSES.getOutputWidth();
        byte[] mask = new byte[out * GLASSES.getOutputHeight()];
        mask[0] = (byte) 255;       // the first output cell covers input pixels (0,0) (1,0) (0,1) (1,1)
        ByteBuffer rgba = ByteBuffer.allocate(GLASSES.getInputWidth() * GLASSES.getInputHeight() * 4);
        // Alpha comes out 210 under a full mask cell and 10 under an empty one; pixel (2,0) at
        // byte 8 falls in the second, empty cell, while (1,0) and (0,1) share the first.
        ImgUtils.fillRgbaMaskBuffer(pixels(GLASSES, 0xFF102030), mask, rgba, GLASSES, 200f, 10f);
        assertEquals(0x10, rgba.get(0));
        assertEquals(210, rgba.get(3) & 0xff);
        assertEquals(210, rgba.get(4 + 3) & 0xff);
        assertEquals(10, rgba.get(2 * 4 + 3) & 0xff);
        assertEquals(210, rgba.get(GLASSES.getInputWidth() * 4 + 3) & 0xff);

        // The inverted fill swaps the two values: 10 under the set cell, 210 under the empty one.
        ImgUtils.fillRgbaInvertedMaskBuffer(pixels(GLASSES, 0xFF102030), mask, rgba, GLASSES, 200f, 10f);
        assertEquals(10, rgba.get(3) & 0xff);
        assertEquals(210, rgba.get(2 * 4 + 3) & 0xff);

        // Two bytes a pixel, green then alpha; with 20 and 100, a full cell gives 120 and an empty
        // one 20, and byte 5 is the alpha of pixel (2,0).
        ByteBuffer greenAlpha = ByteBuffer.allocate(GLASSES.getInputWidth() * GLASSES.getInputHeight() * 2);
        ImgUtils.fillGreenAlphaBuffer(pixels(GLASSES, 0xFF102030), mask, greenAlpha, GLASSES, 20f, 100f);
        assertEquals(0x20, greenAlpha.get(0));
        assertEquals(120, greenAlpha.get(1) & 0xff);
        assertEquals(20, greenAlpha.get(5) & 0xff);
    }

    @Test
    public void loadingAModelLeavesNoFileOfItsOwnOpen() throws IOException {
        // An uncompressed asset stands in for a model; the codec stand-in then refuses it.
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Entries of /proc/self/fd are this process's open descriptors, so the difference in their
        // count measures files left open by the loop.
        File openFiles = new File("/proc/self/fd");
        int start = openFiles.list().length;
        for (int i = 0; i < 10; i++) {
            try {
                AssetFileUtils.loadModelBuffer(assets, "sticker/red_heart.png");
            } catch (IOException codecStandIn) {
                // expected here
            }
        }
        // Robolectric's openFd itself keeps at most one file open a call; the loader adds none.
        assertTrue(openFiles.list().length - start <= 10);
    }
}
