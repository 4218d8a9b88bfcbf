/*
 * Process-wide switch, on by default, that gates debug logging such as ByteUtils' merge error.
 */
package com.belraren.shortvideosdk.entity

class DebugLog {
    companion object {

        private var enabled = true

        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(e:Boolean) {
            enabled = e
        }

    }
}
