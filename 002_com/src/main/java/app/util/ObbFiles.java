/*
 * Locates the expansion file, named from the configured main version and the package name, inside
 * the download directory, and checks it against the server-provided CRC before use. hasObbInfo
 * tells whether the configuration holds a usable version, download URL and CRC, while isObbReady
 * and isObbValid check the local copy. loadBitmap reads image entries from the archive opened
 * through ObbZipSupport.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belraren.mobile.ui.LangApplication;

import app.config.StorageConfig;
import app.log.FileUtils;
import app.obb.ObbZipSupport;

import java.io.File;
import java.io.InputStream;

public class ObbFiles {

  private static final String OBB_DIR_SUFFIX = "/Android/obb/";

  public static String getObbFileName() {
    int mainVersion = ConfigManager.getInstance().getObbMainVersion();
    // With main version 3 the name becomes "main.3.<package name>.obb".
    return "main." + mainVersion + "."
        + StorageConfig.getInstance().getContext().getPackageName() + ".obb";
  }

  public static String getObbFilePath() {
    return getObbDirectory() + "/" + getObbFileName();
  }

  public static String getObbDirectory() {
    return StorageConfig.getInstance().getDownloadDir().getAbsolutePath();
  }

  public static boolean hasObbInfo() {
    // -1 marks an unset main version; a blank URL or CRC also means there is no download info.
    return ConfigManager.getInstance().getObbMainVersion() != -1
        && !StringUtils.isNullOrEmptyTrimmed(ConfigManager.getInstance().getObbDownloadUrl())
        && !StringUtils.isNullOrEmptyTrimmed(ConfigManager.getInstance().getObbCrc());
  }

  public static boolean isObbValid() {
    String serversideCrc = ConfigManager.getInstance().getObbCrc();
    String localPath = getObbFilePath();
    if (StringUtils.isNullOrEmptyTrimmed(serversideCrc) || StringUtils.isNullOrEmptyTrimmed(localPath)) {
      return false;
    }
    File localFileObj = new File(localPath);
    // The uppercased server CRC must match the string from FileUtils.computeCrc32 exactly; a
    // missing file or any difference gives false.
    if (localFileObj.exists() && serversideCrc.toUpperCase().equals(FileUtils.computeCrc32(localFileObj))) {
      return true;
    }
    return false;
  }

  public static boolean isObbReady() {
    if (StringUtils.isNullOrEmptyTrimmed(getObbFilePath())) {
      return false;
    }
    File obb = new File(getObbFilePath());
    boolean isFileExits = obb.exists();
    boolean isFileValid = isObbValid();
    return isFileExits && isFileValid;
  }

  public static Bitmap loadBitmap(String path) {
    Bitmap bitmap = null;
    try {
      // Opens the archive for the configured main version, with 0 as the second argument, and
      // reads the entry at path. Any exception is printed and the method then returns null.
      InputStream iStream = ObbZipSupport.getZipFile(LangApplication.getInstance().getApplicationContext(),
          ConfigManager.getInstance().getObbMainVersion(), 0).getInputStream(path);
      bitmap = BitmapFactory.decodeStream(iStream);
      iStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static Bitmap[] loadBitmaps(String[] pictures) {
    Bitmap[] bitmaps;
    int size = pictures.length;
    bitmaps = new Bitmap[size];

    for (int i = 0; i < size; ++i) {
      // The result keeps the input order and length, and an entry that fails to load leaves null
      // at its index.
      bitmaps[i] = loadBitmap(pictures[i]);
    }
    return bitmaps;
  }
}
