/*
 * Carries one download progress report onto the main thread. The fragment's download callback
 * builds an instance for each report and posts it. run then writes the percentage into the dialog,
 * and dismisses the dialog when the report is marked done.
 */
package com.belraren.mobile.ui.topic;

import com.belraren.mobile.widgets.dialog.ProgressDialog;

class DownloadProgressUpdater implements Runnable {
    final MusicCollectionFragment owner;
    final long total;
    final long bytesWritten;
    final ProgressDialog progressDialog;
    final boolean done;

    DownloadProgressUpdater(MusicCollectionFragment owner, long total, long bytesWritten, ProgressDialog progressDialog, boolean done) {
        this.owner = owner;
        this.total = total;
        this.bytesWritten = bytesWritten;
        this.progressDialog = progressDialog;
        this.done = done;
    }

    @Override
    public void run() {
        if (total > 0) {
            // Multiplies before dividing, in long: 1,500 of 3,000 bytes gives 150,000 / 3,000 =
            // 50%. A total of 0 or an unknown one (-1) skips the update.
            int progress = (int) (bytesWritten * 100L / total);
            progressDialog.setProgressText(progress + "%");
        }
        // This check is separate from the total check, so a finished report closes the dialog even
        // when the size was never known.
        if (done) {
            progressDialog.dismiss();
        }
    }
}
