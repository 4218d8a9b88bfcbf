/*
 * Callback receiving per-chunk byte counts, percent, completion flag and file path.
 */
package app.network.download;

public interface DownloadListener {
    void onProgress(long sum, long total, int progress, boolean status, String filePath);
}
