package app.log;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * File helpers: copy, move, delete and CRC32. Failures are logged and reported by the return value.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes a file, or a directory with everything under it. Returns false when nothing was there
     * or something could not be deleted.
     */
    public static boolean deletePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean delete(String path) {
        return deletePath(path);
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFile(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * The file behind a file:// (or scheme-less) Uri; null for other Uris.
     */
    public static File uriToFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new File(uri.getPath());
        }
        return null;
    }

    /**
     * CRC32 of the file content as upper-case hex without leading zeros (callers compare it with an
     * upper-cased server value); null when the file can't be read.
     */
    public static String computeCrc32(File file) {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "computeCrc32 " + file, e);
            return null;
        }
        return Long.toHexString(crc.getValue()).toUpperCase(Locale.US);
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "copyFile " + sourcePath + " -> " + targetPath, e);
            return false;
        }
    }

    /**
     * Copies the asset into the directory under its asset path (as StickerInfo.getDynamicStickerPath
     * looks for it: "sticker/cake.zip" goes to targetDir/sticker/cake.zip).
     */
    public static boolean copyAsset(android.content.Context context, String assetName, String targetDir) {
        File target = new File(targetDir, assetName);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "copyAsset " + assetName + " -> " + targetDir, e);
            return false;
        }
    }

    /**
     * Copies the file into the directory under its own name.
     */
    public static boolean copyFileToDirectory(String sourcePath, String targetDir) {
        return copyFile(sourcePath, targetDir + File.separator + new File(sourcePath).getName());
    }

    /**
     * Moves the file into the directory under its own name: a rename, or copy and delete when the
     * rename fails (e.g. across file systems).
     */
    public static boolean moveFile(String sourcePath, String targetDir) {
        File source = new File(sourcePath);
        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, source.getName());
        if (source.renameTo(target)) {
            return true;
        }
        return copyFile(sourcePath, target.getAbsolutePath()) && source.delete();
    }
}
