/*
 * Lets a texture filter switch to new TFParams or take animation data as strings.
 */
package com.belraren.shortvideosdk.texture

import com.belraren.shortvideosdk.texture.impl.filter.langai.TFParams

interface TextureAnimator {

    fun switchParams(nextParams: TFParams)

    fun setAnimationData(vararg nextParams: String)

}
