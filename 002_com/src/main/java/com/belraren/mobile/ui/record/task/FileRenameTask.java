/*
 * Renames a video file to an MD5-derived name in its own folder, then moves it into the video
 * cache's individual cache directory on a background thread. The boolean result goes to a
 * ResultCallback.
 */
package com.belraren.mobile.ui.record.task;

import android.os.AsyncTask;

import app.config.StorageConfig;
import app.log.FileUtils;

import com.danikula.videocache.StorageUtils;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

public class FileRenameTask extends AsyncTask<String, Void, Boolean> {
    ResultCallback listener;

    public FileRenameTask(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Expects exactly two arguments: the source file path, then the string whose MD5-based
        // name becomes the new file name; any other count returns false.
        if (strings.length != 2) {
            return false;
        }
        try {
            String newName = new Md5FileNameGenerator().generate(strings[1]);
            File videoFile = new File(strings[0]);
            String newPath = videoFile.getParent() + "/" + newName;
            File newFile = new File(newPath);
            videoFile.renameTo(newFile);

            // 移动到cache目录
            File cacheDir = StorageUtils.getIndividualCacheDirectory(StorageConfig.getInstance().getContext());
            return FileUtils.moveFile(newFile.getAbsolutePath(), cacheDir.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // onPostExecute runs on the main thread, so the callback gets the result there.
        if (listener != null) {
            listener.onResult(aBoolean);
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
