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
        this.maxRetries = DEFAULT_MAX_RETRIES;
        this.delayMillis = DEFAULT_DELAY_MS;
        this.attempts = 0;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) throws Exception {
        return errors.flatMap(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return RetryWithDelay.this.retryOrFail((Throwable) obj);
            }
        });
    }

    /**
     * maxRetries is the retry limit and delayMillis the delay in milliseconds.
     */
    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.attempts = 0;
    }

    /**
     * The check uses <, so with maxRetries 5 up to five retries run before the error passes
     * through. Non-IO errors fail at once. attempts is never reset.
     */
    private Publisher<?> retryOrFail(Throwable error) throws Exception {
        if ((error instanceof IOException) && this.attempts < this.maxRetries) {
            this.attempts++;
            return Flowable.timer(this.delayMillis, TimeUnit.MILLISECONDS);
        }
        return Flowable.error(error);
    }
}
