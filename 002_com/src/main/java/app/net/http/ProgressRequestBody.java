/*
 * Wraps a RequestBody so that writing it to the network reports progress. Content type and length
 * come from the wrapped body. writeTo puts a CountingSink in front of the real sink. Each write
 * then adds to a running byte count and calls the listener with the count and the total.
 */
package app.net.http;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private RequestBody body;
    private ProgressListener listener;
    private CountingSink sink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes into an in-memory Buffer pass straight through uncounted, so only writes to a
        // real sink report progress.
        if (sink instanceof Buffer) {
            body.writeTo(sink);
        } else {
            // A fresh CountingSink is made on each such writeTo, so a repeated write starts
            // counting again from zero.
            this.sink = new CountingSink(sink);
            BufferedSink bufferedSink = Okio.buffer(this.sink);
            // MUST call the contentbody's writeTo method to get contentbody data!!!
            body.writeTo(bufferedSink);
            //write flush
            bufferedSink.flush();
        }
    }

    /**
     * 这里的countingsink用来监听写入过程
     */
    class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;
        private long totalBytes = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The total is fetched lazily on the first write. A length of -1 (unknown) is kept and
            // reported as is. Example: a 20000-byte body written as 8192, 8192 and 3616 reports
            // 8192/20000, 16384/20000 and then 20000/20000.
            if (totalBytes == 0) {
                totalBytes = contentLength();
            }
            bytesWritten += byteCount;

            if (listener != null) {
                listener.onProgress(bytesWritten, totalBytes);
            }
        }
    }
}
