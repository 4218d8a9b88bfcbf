package com.belraren.shortvideosdk.texture.impl.filter.langai

/**
 * What a segmentation filter shows: the model (HAIR, MATTING, ...), the strength of the overlay,
 * its colour and alpha, and how the frame reaches the model (a graphic buffer read in place, or an
 * ImageReader copy).
 */
class TFParams @JvmOverloads constructor(
    val modelID: Int,
    val strength: Float,
    val startColor: Int,
    val alpha: Int,
    val renderingMethod: RenderingMethods = RenderingMethods.IMAGE_READER
) {
    enum class RenderingMethods { NATIVE_WINDOW, IMAGE_READER }

    companion object {
        val MATTING = 0
        val HAIR = 1
        val GLASSES = 2
    }
}
