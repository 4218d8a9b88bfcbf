package com.belraren.shortvideosdk.texture

import androidx.annotation.Keep

@Keep
interface Texture {
    /**
     * Initialize the texture.
     */
    fun init()

    /**
     * Draw the texture.
     *
     * @param transformMatrix The transform matrix
     */
    fun draw(transformMatrix: FloatArray?)
}
