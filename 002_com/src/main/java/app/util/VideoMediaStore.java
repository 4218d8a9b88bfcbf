/*
 * Copies a video file into a target directory and registers the copy in the external video
 * MediaStore table so it shows up in the gallery. The copy is expected at targetDir plus the
 * source file name.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import app.log.FileUtils;
import app.log.LogUtils;

import java.io.File;

/**
 * 视频保存到相册并登记到 MediaStore
 */

public class VideoMediaStore {

  public static File saveVideoToGallery(String sourceFilePath, String targetDir, long lenMs, Context context) {
    File parentFile = new File(sourceFilePath);
    FileUtils.copyFileToDirectory(sourceFilePath, targetDir);
    // The target path is rebuilt from the source name, which relies on the copy keeping that name.
    File targetFile = new File(targetDir + File.separator + parentFile.getName());

    ContentResolver cr = context.getContentResolver();
    // All three date columns get the same current time in milliseconds.
    ContentValues values = buildVideoValues(targetFile, lenMs, System.currentTimeMillis());
    // The returned Uri is only logged, and the copied File is returned even if the insert yields
    // null.
    Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    LogUtils.logWtf("tag", "tag = " + uri);
    return targetFile;
  }

  private static ContentValues buildVideoValues(File f, long lenMs, long modifiedDate) {
    ContentValues values = new ContentValues();
    values.put("title", f.getName());
    values.put("_display_name", f.getName());
    values.put("mime_type", "video/mp4");
    values.put("datetaken", modifiedDate);
    values.put("date_modified", modifiedDate);
    values.put("date_added", modifiedDate);
    values.put("_data", f.getAbsolutePath());
    // The length is read after the copy; a file that does not exist reports 0.
    values.put("_size", f.length());

    // Duration is left out when the length is zero or negative.
    if (lenMs > 0) {
      values.put("duration", lenMs);
    }

    return values;
  }

}
