package com.belraren.shortvideosdk.pipeline

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor

/**
 * A named background thread that runs the GL tasks of one render chain in order: everything
 * queued here runs on the same thread, so the EGL context made current there stays current.
 */
open class RenderPipeline(val name: String) : Executor {

    private val thread = HandlerThread(name).apply { start() }
    val handler: Handler = Handler(thread.looper)

    fun queueEvent(runnable: Runnable) {
        if (Thread.currentThread() === thread) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    override fun execute(command: Runnable) {
        queueEvent(command)
    }

    /** Drops the tasks not yet run and stops the thread once the running one ends. */
    open fun release() {
        handler.removeCallbacksAndMessages(null)
        thread.quitSafely()
    }
}
