package app.repository;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Retries IO failures after a fixed delay until the retry limit is passed.
 */
public class RetryWithDelay implements Function<Flowable<Throwable>, Publisher<?>> {
    private static final int DEFAULT_DELAY_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 5;
    private int attempts;
    private final int delayMillis;
    private final int maxRetries;

    public RetryWithDelay() {
        this.maxRetries = 5;
        this.delayMillis = 5000;
        this.attempts = 0;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> jVar) throws Exception {
        return jVar.flatMap(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return RetryWithDelay.this.retryOrFail((Throwable) obj);
            }
        });
    }

    /**
     * i is the retry limit and i2 the delay in milliseconds.
     */
    public RetryWithDelay(int i, int i2) {
        this.maxRetries = i;
        this.delayMillis = i2;
        this.attempts = 0;
    }

    /**
     * The check uses <, so with maxRetries 5 up to five retries run before the error passes
     * through. Non-IO errors fail at once. attempts is never reset.
     */
    private Publisher<?> retryOrFail(Throwable th) throws Exception {
        if ((th instanceof IOException) && this.attempts < this.maxRetries) {
            this.attempts++;
            return Flowable.timer(this.delayMillis, TimeUnit.MILLISECONDS);
        }
        return Flowable.error(th);
    }
}
