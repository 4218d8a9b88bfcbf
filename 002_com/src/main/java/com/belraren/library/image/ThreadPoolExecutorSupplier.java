/*
 * Supplies the thread pools that Fresco's pipeline runs its work on, in place of its defaults:
 * decode and background pools sized by the constructor argument, a two-thread pool shared by disk
 * reads and writes, and a single thread for lightweight tasks. Every thread comes from
 * NamedThreadFactory at background priority, with a name that shows its pool.
 */
package com.belraren.library.image;

import androidx.annotation.NonNull;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadPoolExecutorSupplier implements ExecutorSupplier {
    private final Executor decodeExecutor, backgroundExecutor, lowPriorityExecutor;

    private static final int IO_THREAD_COUNT = 2;

    /**
     * This one pool is returned for both local-storage reads and writes, so those two kinds of work share two threads.
     */
    private final Executor ioExecutor = Executors.newFixedThreadPool(IO_THREAD_COUNT,
            new NamedThreadFactory("IO"));


    private static final int LOW_PRIORITY_THREAD_COUNT = 1;

    /**
     * FrescoImageLoader passes the pool factory's flex byte-array thread limit, so a value of 4
     * gives four decode threads and four background threads.
     */
    ThreadPoolExecutorSupplier(int maxNumThreads){
        decodeExecutor = Executors.newFixedThreadPool(maxNumThreads,
                new NamedThreadFactory("Decode"));
        backgroundExecutor = Executors.newFixedThreadPool(maxNumThreads,
                new NamedThreadFactory("Back"));

        lowPriorityExecutor = Executors.newFixedThreadPool(
                LOW_PRIORITY_THREAD_COUNT,
                new NamedThreadFactory("LW"));

    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lowPriorityExecutor;
    }

    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }


    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    private static class NamedThreadFactory extends PriorityThreadFactory {
        /**
         * Static, so numbering runs across all pools: if the first thread created is for decoding
         * it is named Fresco#1-Decode, and an IO thread made next is named Fresco#2-IO.
         */
        private static final AtomicInteger threadCounter = new AtomicInteger(1);

        private String  namePrefix;

        NamedThreadFactory(String namePrefix) {
            super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {

            Thread thread = super.newThread(r);
            thread.setName("Fresco#" + (threadCounter.getAndIncrement()) + "-" + this.namePrefix);
            return thread;
        }
    }
}
