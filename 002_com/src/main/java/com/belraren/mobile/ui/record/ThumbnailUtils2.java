/*
 * Provides the cache directories used by recording and passes chosen directory paths to a
 * DeleteFilesTask. The directory getters create the folder when it is absent, so callers always
 * get a path that exists on disk. generateThumbnails, generateAllThumbnails and
 * regenerateThumbnails each hand one path to the task: a single draft folder, the whole record
 * cache, or the Thumbnail folder.
 */
package com.belraren.mobile.ui.record;

import com.belraren.mobile.ui.record.task.DeleteFilesTask;

import app.config.StorageConfig;
import app.log.StringUtils;

import java.io.File;

public class ThumbnailUtils2 {

    private static final String THUMBNAIL_DIR_NAME = "Thumbnail";


    public static void generateThumbnails(String draftId) {
        // An empty or null draft id runs no task.
        if (StringUtils.isEmpty(draftId)) {
            return;
        }

        // getDraftDir creates the folder if it is missing, so the task always receives an existing
        // path.
        File draftDir = getDraftDir(draftId);

        DeleteFilesTask task = new DeleteFilesTask();
        task.execute(new String[] { draftDir.getAbsolutePath() });
    }

    public static File getDraftDir(String draftId) {
        File drafts = StorageConfig.getInstance().getRecordCacheDir();
        // Each draft gets its own subfolder of the record cache, named by its id.
        File draftDir = new File(drafts.getAbsolutePath() + File.separator + draftId);

        if (!draftDir.exists()) {
            draftDir.mkdirs();
        }

        return draftDir;
    }

    public static File getVideoCacheDir() {
        // The prop cache directory is returned unchanged, without creating it or checking that it
        // exists.
        return StorageConfig.getInstance().getPropCacheDir();
    }

    public static File getThumbnailDir() {
        final File recordCacheDir = StorageConfig.getInstance().getRecordCacheDir();
        // Thumbnail is a fixed subfolder of the record cache, so it also sits inside the path
        // passed by generateAllThumbnails.
        File thumbnailDir = new File(recordCacheDir + File.separator + THUMBNAIL_DIR_NAME);

        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }

        return thumbnailDir;
    }

    public static void generateAllThumbnails() {
        final File recordCacheDir = StorageConfig.getInstance().getRecordCacheDir();
        DeleteFilesTask task = new DeleteFilesTask();
        task.execute(new String[] { recordCacheDir.getAbsolutePath() });
    }

    public static void regenerateThumbnails() {
        final File thumbnailDir = getThumbnailDir();

        DeleteFilesTask task = new DeleteFilesTask();
        task.execute(new String[] { thumbnailDir.getAbsolutePath() });
    }
}
