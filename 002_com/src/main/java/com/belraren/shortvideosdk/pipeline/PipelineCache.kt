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
        return pipeline ?: RenderPipeline("RecordKit").also { pipeline = it }
    }

    @JvmStatic
    @Synchronized
    fun release() {
        pipeline?.release()
        pipeline = null
    }
}
