/*
 * Declares a contract to load animation data from a path and switch TFParams.
 */
package com.belraren.shortvideosdk.texture.impl.filter.langai

interface IObjectSegmentation {

    //应用数据
    fun setAnimationData(path: String)

    //换参数
    fun switchParams(params: TFParams)
}
