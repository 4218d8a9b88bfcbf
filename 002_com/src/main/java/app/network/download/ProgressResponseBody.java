/*
 * Wraps a ResponseBody so every read from its source reports the running byte count and declared
 * length to a ProgressListener; length and type are delegated unchanged.
 */
package app.network.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one buffer and one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalReads = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long reads = super.read(sink, byteCount);
                // End of stream returns -1, which must not be added to the count.
                totalReads += (reads == -1) ? 0 : reads;
                // Fires on every read, including the final -1 read where done is true.
                listener.update(totalReads, responseBody.contentLength(), reads == -1);
                return reads;
            }
        };
    }
}
