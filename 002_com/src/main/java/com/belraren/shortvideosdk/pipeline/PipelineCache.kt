package com.belraren.shortvideosdk.pipeline

/**
 * The render pipeline the recorder shares between its camera surface, render and encoders. It is
 * created on first use and dropped by release(), after which the next getInstance() starts a new
 * thread.
 */
object PipelineCache {
    private var pipeline: RenderPipeline? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): RenderPipeline {
        // RecordKit.release() releases the instance itself; a released pipeline leaves the cache too.
        return pipeline ?: object : RenderPipeline("RecordKit") {
            override fun release() {
                super.release()
                drop(this)
            }
        }.also { pipeline = it }
    }

    @Synchronized
    private fun drop(released: RenderPipeline) {
        if (pipeline === released) pipeline = null
    }

    @JvmStatic
    @Synchronized
    fun release() {
        pipeline?.release()
        pipeline = null
    }
}
