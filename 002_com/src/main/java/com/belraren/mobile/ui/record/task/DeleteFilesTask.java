/*
 * Deletes a directory tree in the background, using only the first path given.
 */
package com.belraren.mobile.ui.record.task;

import android.os.AsyncTask;

import app.log.StringUtils;

import java.io.File;

public class DeleteFilesTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... paths) {
        if (StringUtils.isEmpty(paths)) {
            return null;
        }
        try {
            deleteRecursively(new File(paths[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteRecursively(File file) {
        // Only an existing directory is processed. Plain files inside it are deleted,
        // subdirectories are emptied recursively, and the directory itself is deleted last,
        // because File.delete removes a directory only once it is empty.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }
}
