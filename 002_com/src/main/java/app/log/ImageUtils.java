/*
 * Shrinks an image file into a new JPEG in the image cache directory and returns the new file's
 * absolute path. compressImage decodes through decodeSampledBitmap, which reads fewer pixels by a
 * power-of-two factor, scales the result so neither side exceeds 1024, encodes it at quality 95,
 * and then calls copyExifAttributes to carry the orientation tag over to the output.
 */
package app.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import app.config.StorageConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    static final int MAX_WIDTH = 1024;
    static final int MAX_HEIGHT = 1024;
    static final int JPEG_QUALITY = 95;

    public static String compressImage(String origin) throws IOException {
        File dir = StorageConfig.getInstance().getImageCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int max = 1024;
        // The sampled bitmap can still be wider and taller than 1024, because sampling stops while
        // both sides stay at or above the request; a 4000x3000 source decodes at sample size 2 as
        // 2000x1500.
        Bitmap bitmap = decodeSampledBitmap(origin, max, max);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + origin);
        }
        if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Height is fitted first, then width, keeping the aspect ratio with integer division:
            // 2000x1500 becomes 1365x1024, then 1024x768.
            if (height > max) {
                width = width * max / height;
                height = max;
            }
            if (width > max) {
                height = height * max / width;
                width = max;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }


        // The name comes from the current time in milliseconds, stepped forward while a file
        // of that name already exists.
        long stamp = System.currentTimeMillis();
        File outputFile = new File(dir, stamp
                + ".jpg");
        // createNewFile checks and creates in one step, so the name is reserved before any bytes
        // are written.
        while (!outputFile.createNewFile()) {
            outputFile = new File(dir, ++stamp + ".jpg");
        }
        FileOutputStream fos;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);

        fos = new FileOutputStream(outputFile);
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }

        // Re-encoding through Bitmap carries no EXIF data and does not rotate the pixels, so the
        // orientation tag is copied to let viewers show the output the same way as the source.
        copyExifAttributes(origin, outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize / 2 >= reqWidth
                && options.outHeight / inSampleSize / 2 >= reqHeight) {
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void copyExifAttributes(String origin, String dst) throws IOException {
        ExifInterface sourceExif = new ExifInterface(origin);
        ExifInterface dstExif = new ExifInterface(dst);

        String[] tagNames = new String[]{ExifInterface.TAG_ORIENTATION};

        for (String tagName : tagNames) {
            String valueString = sourceExif.getAttribute(tagName);
            if (valueString != null) {
                dstExif.setAttribute(tagName, valueString);
            }
        }

        dstExif.saveAttributes();
    }
}
