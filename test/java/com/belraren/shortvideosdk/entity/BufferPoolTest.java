package com.belraren.shortvideosdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The encoder's frame buffers go round: obtain a free one, queue it filled, take it, recycle it. */
public class BufferPoolTest {

    static class Pool extends BufferPool<byte[]> {
        Pool(int size) {
            super(size);
            preallocate();
        }

        @Override
        protected byte[] createBuffer() {
            return new byte[4];
        }
    }

    @Test
    public void buffersGoRoundAndRunOut() throws InterruptedException {
        Pool pool = new Pool(2);
        byte[] first = pool.obtain(1000);
        byte[] second = pool.obtain(1000);
        assertNotNull(first);
        assertNotNull(second);
        // both are in use: none frees up in time
        assertNull(pool.obtain(1000));

        pool.queue(first);
        assertSame(first, pool.take());
        pool.recycle(first);
        assertSame(first, pool.obtain(1000));
        assertEquals(4, first.length);
    }
}
