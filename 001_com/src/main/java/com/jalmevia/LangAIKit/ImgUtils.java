/*
 * Packs image pixels into the buffers a model reads. The Java helpers walk an int pixel array row
 * by row, take red, green and blue from bits 16, 8 and 0, and write the channels interleaved per
 * pixel. Some of them follow each pixel with a mask byte scaled from a byte array of pixel classes
 * at mask resolution. The native methods take a raw image address and stride instead of an int
 * array, and are served by the library loaded when the class initializes.
 */
package com.jalmevia.LangAIKit;

import java.nio.ByteBuffer;

class ImgUtils
{
    static {  System.loadLibrary("img-utils"); }

    native static void _setInstance(Object obj);
    native static void _getTestData(long addr, int stride);

    /**
     * Takes std before mean, the reverse of the RGB mask variants below, so callers must order the
     * two floats to match each signature.
     */
    native static void _appendGrayDataMask(int image_width, int image_height, 
                                            int mask_width, int mask_height, 
                                            byte[] pixel_classes, 
                                            float std, float mean, 
                                            long addr, int stride, ByteBuffer bb);
    native static void _appendGrayData(int image_width, int image_height, 
                                                    long addr, int stride, ByteBuffer bb);

    native static void _appendRGBData(int image_width, int image_height, 
                                                    long addr, int stride, ByteBuffer bb);

    native static void _appendRGBDataMask(int image_width, int image_height, 
                                                        int mask_width, int mask_height, 
                                                        byte[] pixel_classes, 
                                                        float mean, float std,
                                                        long addr, int stride, ByteBuffer bb);

    native static void _appendRGBDataMaskInv(int image_width, int image_height, 
                                                        int mask_width, int mask_height, 
                                                        byte[] pixel_classes, 
                                                        float mean, float std,
                                                        long addr, int stride, ByteBuffer bb);


	native static void _appendRGBDataFloat(int image_width, int image_height,                            
                                                        float mean, float std,
                                                        long addr, int stride, ByteBuffer bb);


     /**
      * Writes two bytes per pixel: the green byte (bits 8 to 15) as gray, then a mask byte.
      * Nothing is written when bb has no accessible array, and the buffer position is not moved.
      * Needs inputWidth*inputHeight pixels and room for twice that many bytes from the array
      * offset.
      */
     static void appendGrayDataMask(int[] pixels, byte[] pixelClasses, ByteBuffer bb, 
                                    Params p, float mean, float std)
    {
        if (bb.hasArray())
        {
            byte[] ar = bb.array();

            // Input pixels per mask cell along a row. For example, 448/224 = 2 makes each mask
            // byte cover a 2x2 block, and the same ratio is also used to pick the mask row.
            int divMask = p.getInputWidth() / p.getMaskWidth();
            int m;
            int p0;

            int index = bb.arrayOffset();

            for (int i=0; i<p.getInputHeight(); i++)
                for (int j=0; j<p.getInputWidth(); j++)
                {
                    p0 = pixels[i * p.getInputWidth() + j];
                    
                    m = (pixelClasses[(i / divMask) * p.getMaskWidth() + (j / divMask)] & 0xFF);

                    // Maps the 0..255 mask byte to m/255*std + mean, truncated. For example,
                    // m=128, std=100 and mean=20 give 50.2+20, which is 70. Only the low 8 bits
                    // are stored, so results outside 0..255 wrap.
                    m = (int)(((float)m / 255.0f) * std + mean);

                    ar[index++] = (byte)((p0 >> 8) & 0xFF); // gray scale

                    ar[index++] = (byte)(m & 0xFF); // mask
                }
        }
    }

    /**
     * Same walk as the gray variant, but writes four bytes per pixel: red, green, blue, then the
     * scaled mask byte.
     */
    static void appendRGBDataMask(int[] pixels, byte[] pixelClasses, ByteBuffer bb, 
           Params p, float std, float mean)
    {
        if (bb.hasArray())
        {
            byte[] ar = bb.array();

            int divMask = p.getInputWidth() / p.getMaskWidth();
            int m;
            int p0;

            int index = bb.arrayOffset();

            for (int i=0; i<p.getInputHeight(); i++)
                for (int j=0; j<p.getInputWidth(); j++)
                {
                    p0 = pixels[i * p.getInputWidth() + j];
                    
                    m = (pixelClasses[(i / divMask) * p.getMaskWidth() + (j / divMask)] & 0xFF);

                    m = (int)(((float)m / 255.0f) * std + mean);

                    ar[index++] = (byte)((p0 >> 16) & 0xFF);

                    ar[index++] = (byte)((p0 >> 8) & 0xFF);

                    ar[index++] = (byte)(p0 & 0xFF);

                    ar[index++] = (byte)(m & 0xFF);
                }
        }
    }   

    /**
     * Like appendRGBDataMask, but scales 255-m instead, so mask 0 maps to std+mean and mask 255
     * maps to mean.
     */
    static void appendRGBDataMaskInv(int[] pixels, byte[] pixelClasses, ByteBuffer bb, 
           Params p, float std, float mean)
    {
        if (bb.hasArray())
        {
            byte[] ar = bb.array();

            int divMask = p.getInputWidth() / p.getMaskWidth();
            int m;
            int p0;

            int index = bb.arrayOffset();

            for (int i=0; i<p.getInputHeight(); i++)
                for (int j=0; j<p.getInputWidth(); j++)
                {
                    p0 = pixels[i * p.getInputWidth() + j];
                    
                    m = (pixelClasses[(i / divMask) * p.getMaskWidth() + (j / divMask)] & 0xFF);
                    // inverted mask

                    m = (int)(((float)(255-m) / 255.0f) * std + mean);

                    ar[index++] = (byte)((p0 >> 16) & 0xFF);

                    ar[index++] = (byte)((p0 >> 8) & 0xFF);

                    ar[index++] = (byte)(p0 & 0xFF);

                    ar[index++] = (byte)(m & 0xFF);
                }
        }
    }   

    /**
     * Writes three bytes per pixel (red, green, blue) with no mask, starting at the array offset.
     * It needs 3*inputWidth*inputHeight bytes of room.
     */
    static void appendRGBData(int[] pixels, ByteBuffer bb, Params p)
    {
        if (bb.hasArray())
        {
            byte[] ar = bb.array();

            
            int p0;

            int index = bb.arrayOffset();

            for (int i=0; i<p.getInputHeight(); i++)
                for (int j=0; j<p.getInputWidth(); j++)
                {
                    p0 = pixels[i * p.getInputWidth() + j];
                    ar[index++] = (byte)((p0 >> 16) & 0xFF);

                    ar[index++] = (byte)((p0 >> 8) & 0xFF);

                    ar[index++] = (byte)(p0 & 0xFF);
                }
        }
    }

    static void appendRGBDataFloat(int[] pixels, ByteBuffer bb, Params p, float std, float mean)
	{
        // Position returns to 0 because putFloat advances it. Each pixel then adds 12 bytes in the
        // buffer's byte order.
        bb.rewind();

		if (bb.hasArray())
        {
			int p0;

			int index = 0;
			float rfactor = std;
			float rbias = mean;
            float gfactor = std;
            float gbias = mean;
            float bfactor = std;
            float bbias = mean;

            float fr, fg, fb;
            

            for (int i=0; i<p.getInputHeight(); i++)
            {
				for (int j=0; j<p.getInputWidth(); j++)
                {
                	// Pixels are read in sequence, so the array must be row-major with exactly
                	// inputWidth ints per row.
                	p0 = pixels[index++];


					// Standardizes each channel as (value - mean)/std. For example, red 200 with
					// mean 100 and std 50 gives 2.0. A zero std yields infinity or NaN.
					fr = (((p0 >> 16) & 0xFF) - rbias) / rfactor;
					fg = (((p0 >> 8)  & 0xFF) - gbias) / gfactor;
					fb = (((p0 >> 0)  & 0xFF) - bbias) / bfactor;

					// write each normalized channel as a float
					bb.putFloat(fr);
					bb.putFloat(fg);
					bb.putFloat(fb);
                }
            }
        }
	}

};
