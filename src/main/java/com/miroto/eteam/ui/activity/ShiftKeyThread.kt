/*
 * Sends one synchronous left-Shift press and release through Instrumentation on its own thread,
 * since the synchronous send must not run on the main thread; errors are printed and logged.
 */
package com.miroto.eteam.ui.activity

import android.app.Instrumentation
import android.util.Log
import android.view.KeyEvent

class ShiftKeyThread(
        private val activity: WebViewActivity
) : Thread() {
    override fun run() {
        try {
            Log.d(activity.TAG, "press shift")
            val instrumentation = Instrumentation()
            instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_SHIFT_LEFT)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(activity.TAG, "ui_close_bar_shift error")
        }
    }
}
