package com.belraren.shortvideosdk.entity

import android.content.Context

/**
 * Holds the application context for the GL side of the SDK: the filters read their shader
 * sources from the assets through it. init() runs once, when the SDK is first used.
 */
class EglContextHolder private constructor(private val context: Context) {

    private val assetCache = HashMap<String, String>()

    fun getContext(): Context = context

    /** The text of an asset (a shader source), read once and cached. */
    fun loadAsset(path: String): String = synchronized(assetCache) {
        assetCache.getOrPut(path) {
            context.assets.open(path).bufferedReader().use { it.readText() }
        }
    }

    companion object {
        @Volatile
        private var instance: EglContextHolder? = null

        @JvmStatic
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) instance = EglContextHolder(context.applicationContext ?: context)
                }
            }
        }

        @JvmStatic
        fun get(): EglContextHolder = instance ?: throw IllegalStateException("EglContextHolder.init() was not called")

        @JvmStatic
        fun getInstance(): EglContextHolder = get()
    }
}
