package com.belraren.shortvideosdk.entity

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A fixed set of reusable buffers between a producer and a consumer thread: the producer
 * obtain()s a free buffer, fills it and queue()s it; the consumer take()s it and recycle()s it.
 */
abstract class BufferPool<T : Any>(private val size: Int) {
    private val free = ArrayBlockingQueue<T>(maxOf(size, 1))
    private val filled = LinkedBlockingQueue<T>()

    protected abstract fun createBuffer(): T

    /** Fills the pool with its free buffers; call once the subclass can create them. */
    protected fun preallocate() {
        repeat(size) { free.offer(createBuffer()) }
    }

    /** A free buffer, waiting up to timeoutUs; null when none frees up in time. */
    fun obtain(timeoutUs: Long): T? = free.poll(timeoutUs, TimeUnit.MICROSECONDS)

    fun queue(buffer: T) {
        filled.offer(buffer)
    }

    /** The next filled buffer; blocks until one is queued. */
    @Throws(InterruptedException::class)
    fun take(): T = filled.take()

    fun recycle(buffer: T) {
        free.offer(buffer)
    }

    fun clear() {
        while (true) free.offer(filled.poll() ?: break)
    }
}
