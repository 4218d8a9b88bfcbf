/*
 * Runs small tasks on a named render pipeline to check their order and their thread, and checks
 * that the shared pipeline from PipelineCache stays the same object until it is released.
 */
package com.belraren.shortvideosdk.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** GL tasks queued on a render pipeline run one after another, in order, on its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RenderPipelineTest {

    @Test
    public void tasksRunInOrderOnThePipelineThread() throws InterruptedException {
        RenderPipeline pipeline = new RenderPipeline("test");
        List<Integer> order = new ArrayList<>();
        List<String> threads = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // Each task captures its own copy of i and records it with the running thread's name;
            // the plain lists are read only after the latch wait, which orders these writes before
            // those reads.
            pipeline.queueEvent(() -> {
                order.add(n);
                threads.add(Thread.currentThread().getName());
            });
        }
        pipeline.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2), order);
        assertEquals("test", threads.get(0));
        pipeline.release();
    }

    @Test
    public void thePipelineCacheIsSharedUntilReleased() {
        RenderPipeline first = PipelineCache.getInstance();
        assertTrue(first == PipelineCache.getInstance());
        // After release the next getInstance builds a new pipeline; the final release drops that
        // one too.
        PipelineCache.release();
        assertTrue(first != PipelineCache.getInstance());
        PipelineCache.release();
    }
}
