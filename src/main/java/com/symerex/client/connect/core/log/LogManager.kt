/*
 * Forwards tagged info and warning messages unchanged to android.util.Log.
 */
package com.symerex.client.connect.core.log

import android.util.Log

object LogManager {
    fun instance() = this

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
