/*
 * Copies a response body's byte stream into a file and calls a DownloadListener after every chunk,
 * on the calling thread. saveToDefaultDir writes into the music directory from StorageConfig, and
 * saveFile writes into a directory the caller gives. Both create the directory if it is missing,
 * truncate any existing file of that name, and return the written file. They close the body and
 * the streams in a finally block, where close failures are logged rather than thrown.
 */
package app.network.download;

import app.config.StorageConfig;
import app.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class FileDownloader {
    private String TAG = "DownloadManager";

    public File saveToDefaultDir(ResponseBody responseBody, String fileName, DownloadListener listener) throws IOException {
        String destFileDir = StorageConfig.getInstance().getMusicDir() + File.separator;
        LogUtils.logWarn("destFileDir", destFileDir);
        int len;
        long total = responseBody.contentLength();
        InputStream inputStream = null;
        FileOutputStream fos = null;
        long sum = 0;
        byte[] buf = new byte[2048];
        File file;
        try {
            inputStream = responseBody.byteStream();
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            // Reads up to 2048 bytes per pass until read returns -1; read or write exceptions
            // propagate to the caller once the finally block has run.
            while ((len = inputStream.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // success is true only on the chunk where the running byte count equals the
                // declared content length.
                boolean success = sum == total;
                // Percent is truncated toward zero: 1500 of 4096 bytes gives 0.366 * 100 = 36.6,
                // reported as 36.
                int progress = (int) (sum * 1.0f / total * 100);
                listener.onProgress(sum, total, progress, success, file.getAbsolutePath());
            }
            fos.flush();
            return file;
        } finally {
            try {
                responseBody.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.logWtf(TAG, e);
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.logWtf(TAG, e);
            }
        }
    }

    public File saveFile(ResponseBody responseBody, String destFileDir, String fileName, DownloadListener listener) throws IOException {
        // Same copy loop as saveToDefaultDir, but the target directory comes from the caller.
        destFileDir = destFileDir + File.separator;
        LogUtils.logWarn("destFileDir", destFileDir);
        int len;
        long total = responseBody.contentLength();
        InputStream inputStream = null;
        FileOutputStream fos = null;
        long sum = 0;
        byte[] buf = new byte[2048];
        File file;
        try {
            inputStream = responseBody.byteStream();
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                boolean success = sum == total;
                int progress = (int) (sum * 1.0f / total * 100);
                listener.onProgress(sum, total, progress, success, file.getAbsolutePath());
            }
            fos.flush();
            return file;
        } finally {
            try {
                responseBody.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.logWtf(TAG, e);
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.logWtf(TAG, e);
            }
        }
    }

}
