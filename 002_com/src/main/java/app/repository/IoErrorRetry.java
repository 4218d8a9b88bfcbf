package app.repository;

import io.reactivex.e0;
import io.reactivex.t0.o;
import io.reactivex.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Retries IO failures up to three times, waiting two seconds longer on each attempt.
 */
public class IoErrorRetry implements o<z<Throwable>, e0<?>> {
    private static final int MAX_RETRIES = 3;
    private int retryCount = 0;

    @Override
    public e0<?> apply(z<Throwable> zVar) throws Exception {
        // Delays grow linearly: 2 s, 4 s, then 6 s. A fourth IO failure or any non-IO error passes
        // through. retryCount lives on the instance and is never reset.
        return zVar.j(new o<Throwable, e0<?>>() {
            @Override
            public e0<?> apply(Throwable th) throws Exception {
                if ((th instanceof IOException) && IoErrorRetry.this.retryCount < 3) {
                    IoErrorRetry.this.retryCount++;
                    return z.m(1).c(IoErrorRetry.this.retryCount * 2, TimeUnit.SECONDS);
                }
                return z.a(th);
            }
        });
    }
}
