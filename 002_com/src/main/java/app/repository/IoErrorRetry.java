/*
 * Drives an Observable retryWhen. Each IOException emits a delayed signal that triggers a
 * resubscription, while any other error, or an IOException past the limit, is re-emitted and ends
 * the stream.
 */
package app.repository;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Retries IO failures up to three times, waiting two seconds longer on each attempt.
 */
public class IoErrorRetry implements Function<Observable<Throwable>, ObservableSource<?>> {
    private static final int MAX_RETRIES = 3;
    /**
     * Counts retries for this instance and is never reset, so streams sharing one instance use up
     * the same three retries.
     */
    private int retryCount = 0;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable error) throws Exception {
                if ((error instanceof IOException) && IoErrorRetry.this.retryCount < MAX_RETRIES) {
                    IoErrorRetry.this.retryCount++;
                    // The delays grow with the count: 2, then 4, then 6 seconds.
                    return Observable.just(1).delay(IoErrorRetry.this.retryCount * 2, TimeUnit.SECONDS);
                }
                return Observable.error(error);
            }
        });
    }
}
