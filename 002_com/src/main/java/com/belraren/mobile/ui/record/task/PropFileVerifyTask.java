/*
 * Checks a cached prop file, named by the prop's id, against the prop's expected CRC32 in the
 * background and deletes it on a mismatch. A static list of ids keeps a second task for the same
 * id from being started.
 */
package com.belraren.mobile.ui.record.task;

import android.os.AsyncTask;

import app.log.FileUtils;
import app.log.StringUtils;

import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.ui.record.ThumbnailUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 校验道具文件的crc，不一致的话，删除文件
 */
public class PropFileVerifyTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = PropFileVerifyTask.class.getSimpleName();

    private final PropInfo propInfo;

    private final static List<String> pendingIds = new ArrayList<>();

    public PropFileVerifyTask(PropInfo propInfo) {
        this.propInfo = propInfo;
    }

    private void verifyFile() {
        File videoFile = new File(ThumbnailUtils2.getVideoCacheDir().getAbsolutePath() + "/" + propInfo.id);
        // A missing file or an empty expected CRC leaves the file untouched.
        if (videoFile.exists() && !StringUtils.isEmpty(propInfo.crc)) {
            String crc = FileUtils.computeCrc32(videoFile);
            // The expected CRC is upper-cased before the compare, so a match needs computeCrc32 to
            // return the same upper-case text.
            if (!propInfo.crc.toUpperCase().equals(crc)) {
                videoFile.delete();
            }
        }
    }

    public void start() {
        try {
            // The id is recorded before execute, so a later start for the same id returns here
            // without running a task.
            if (pendingIds.contains(propInfo.id)) {
                return;
            }
            pendingIds.add(propInfo.id);
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            verifyFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
