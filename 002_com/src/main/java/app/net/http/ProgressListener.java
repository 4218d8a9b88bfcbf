/*
 * Receives upload progress as bytes written so far and the total length.
 */
package app.net.http;

public interface ProgressListener {
    void onProgress(long hasWrittenLen, long totalLen);
}
