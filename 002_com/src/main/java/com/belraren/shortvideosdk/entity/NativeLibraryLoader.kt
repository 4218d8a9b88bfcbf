/*
 * Loads groups of native libraries through System.loadLibrary, each group guarded by a companion
 * flag so that repeated calls do nothing once it has loaded. The media group takes its three names
 * from RecorderUtil and loads them in order; sonic and webpanim load by fixed name, and load
 * delegates to loadMediaLibs.
 */
package com.belraren.shortvideosdk.entity

import com.belraren.shortvideosdk.utils.RecorderUtil

/**
 * Native库加载器
 */
class NativeLibraryLoader private constructor() {

    companion object Instances {

        /**
         * Created lazily on first access; it holds no state, since all loading lives in the
         * companion.
         */
        val instance: NativeLibraryLoader by lazy { NativeLibraryLoader() }

        private var mediaLibsLoaded = false
        private var sonicLoaded = false
        private var webpLoaded = false

        /**
         * Loads the media process necessary native libraries.
         */
        fun loadMediaLibs() {
            if (!mediaLibsLoaded) {
                val ffmpegSoName = RecorderUtil.getFfmpegSoName()
                DebugLogger.info(this, "################# load so: $ffmpegSoName")
                System.loadLibrary(ffmpegSoName)
                val muxerSoName = RecorderUtil.getMuxerSoName()
                DebugLogger.info(this,"################# load so: $muxerSoName")
                System.loadLibrary(muxerSoName)
                val imageProcessSoName = RecorderUtil.getImageProcessSoName()
                DebugLogger.info(this, "################# load so: $imageProcessSoName")
                System.loadLibrary(imageProcessSoName)
                // Set only after all three loads return, so if one throws, a later call starts
                // again from the first library.
                mediaLibsLoaded = true
            }
        }

        /**
         * Loads the native libraries the record, play and edit kits need.
         */
        fun load() {
            loadMediaLibs()
        }

        /**
         * Loads the sonic necessary native libraries.
         */
        fun loadSonic() {
            if (!sonicLoaded) {

                System.loadLibrary("sonic")
                sonicLoaded = true
            }
        }

        /**
         * Loads the webp animation native library.
         */
        fun loadWebpAnim() {
            if (!webpLoaded) {
                System.loadLibrary("webpanim")
                webpLoaded = true
            }
        }
    }

}
