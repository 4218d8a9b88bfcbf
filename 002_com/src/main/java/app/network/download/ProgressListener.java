/*
 * Callback for bytes read so far, total length, and end-of-stream flag.
 */
package app.network.download;

public interface ProgressListener {
    void update(long sum, long total, boolean done);
}
