package com.belraren.shortvideosdk.task.thread

import com.belraren.shortvideosdk.pipeline.RenderPipeline

/**
 * Background threads for the SDK's slow tasks (camera open, switch and release), one per name.
 */
class TaskThreads private constructor() {

    private val threads = HashMap<String, RenderPipeline>()

    @Synchronized
    fun get(name: String): RenderPipeline = threads.getOrPut(name) { RenderPipeline(name) }

    /** Stops every task thread; the next get() starts a new one. */
    @Synchronized
    fun clear() {
        threads.values.forEach { it.release() }
        threads.clear()
    }

    /** The camera's task thread. */
    object PipelineCache {
        @JvmStatic
        fun get(): RenderPipeline = getInstance().get("PipelineCache")
    }

    companion object {
        private val instance = TaskThreads()

        @JvmStatic
        fun getInstance(): TaskThreads = instance
    }
}
