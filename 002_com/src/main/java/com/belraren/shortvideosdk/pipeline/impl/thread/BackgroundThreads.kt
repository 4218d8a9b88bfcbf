package com.belraren.shortvideosdk.pipeline.impl.thread

import com.belraren.shortvideosdk.pipeline.RenderPipeline

/** Creates the render pipelines (one background thread each) of the player and editor kits. */
object BackgroundThreads {
    @JvmStatic
    fun create(name: String): RenderPipeline = RenderPipeline(name)
}
