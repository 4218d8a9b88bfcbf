/*
 * Gated wrapper over android.util.Log: each of the five methods returns at once unless
 * DebugLog.isEnabled() is true. Otherwise it builds one message string and logs it at its own
 * level, tagged with the type of the owner argument.
 */
package com.belraren.shortvideosdk.entity

import android.util.Log

// 以调用方的类名作为日志 TAG
object DebugLogger {

    /**
     * Being inline with reified T is what makes T::class readable; T is the static type inferred
     * at the call site, so a call from inside companion object Instances tags the line
     * "Instances".
     */
    inline fun <reified T> debug(owner: T, vararg message: Any) {
        if (!DebugLog.isEnabled()) {
            return
        }
        // With no message arguments the call still logs, using the literal text "null".
        if (message.isEmpty()) {
            Log.d(T::class.simpleName, "null")
            return
        }

        // One argument is printed through its toString; two or more go through Arrays.toString, so
        // debug(this, "a", 3) logs "[a, 3]".
        val msg: String =
            if (message.size == 1) message[0].toString() else java.util.Arrays.toString(message)
        Log.d(T::class.simpleName, msg)

    }

    inline fun <reified T> error(owner: T, vararg message: Any) {
        if (!DebugLog.isEnabled()) {
            return
        }
        if (message.isEmpty()) {
            Log.e(T::class.simpleName, "null")
            return
        }

        val msg: String =
            if (message.size == 1) message[0].toString() else java.util.Arrays.toString(message)
        Log.e(T::class.simpleName, msg)
    }

    inline fun <reified T> info(owner: T, vararg message: Any) {
        if (!DebugLog.isEnabled()) {
            return
        }
        if (message.isEmpty()) {
            Log.i(T::class.simpleName, "null")
            return
        }

        val msg: String =
            if (message.size == 1) message[0].toString() else java.util.Arrays.toString(message)
        Log.i(T::class.simpleName, msg)
    }

    inline fun <reified T> verbose(owner: T, vararg message: Any) {
        if (!DebugLog.isEnabled()) {
            return
        }
        if (message.isEmpty()) {
            Log.v(T::class.simpleName, "null")
            return
        }

        val msg: String =
            if (message.size == 1) message[0].toString() else java.util.Arrays.toString(message)
        Log.v(T::class.simpleName, msg)
    }

    inline fun <reified T> warn(owner: T, vararg message: Any) {
        if (!DebugLog.isEnabled()) {
            return
        }
        if (message.isEmpty()) {
            Log.w(T::class.simpleName, "null")
            return
        }

        val msg: String =
            if (message.size == 1) message[0].toString() else java.util.Arrays.toString(message)
        Log.w(T::class.simpleName, msg)
    }


}
