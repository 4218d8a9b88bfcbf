/*
 * Carries one download progress report to the thread that runs it. When run, it writes the
 * percentage into a progress dialog and closes the dialog once the download is done.
 */
package com.belraren.mobile.ui.topic;

import com.belraren.mobile.widgets.dialog.ProgressDialog;

class DownloadProgressRunnable implements Runnable {
    final long total;
    final long current;
    final boolean done;
    final ProgressDialog dialog;
    final TopicCollectionFragment topicFragment;

    DownloadProgressRunnable(TopicCollectionFragment topicFragment, long current, long total, ProgressDialog dialog, boolean done) {

        this.topicFragment = topicFragment;
        this.current = current;
        this.total = total;
        this.dialog = dialog;
        this.done = done;
    }

    @Override
    public void run() {
        // This is an integer percent, and it is zero when the total is zero or unknown. For
        // example, current 512 of total 2048 gives 51200 / 2048 = 25.
        int progress = total > 0 ? (int) ((current * 100) / total) : 0;
        this.dialog.setProgressText(progress + "%");
        if (done) {
            dialog.dismiss();
        }
    }
}
