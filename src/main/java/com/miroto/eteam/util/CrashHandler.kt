/*
 * getInstance lazily creates a single handler, and init installs it as the default
 * uncaught-exception handler while keeping the one it replaces. Each crash is logged, then passed
 * on to that previous handler so its usual handling still runs.
 */
package com.miroto.eteam.util

import android.content.Context
import android.util.Log

/** Process-wide uncaught-exception handler: logs the crash, then hands it to the previous handler. */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var context: Context? = null
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Without this check, a second init would make the handler its own predecessor and recurse
        // on every crash.
        if (current === this) return
        defaultHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e("CrashHandler", "uncaught exception in ${t.name}", e)
        defaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private var instance: CrashHandler? = null

        @JvmStatic
        fun getInstance(): CrashHandler? {
            if (instance == null) instance = CrashHandler()
            return instance
        }
    }
}
