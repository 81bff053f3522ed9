/*
 * Logs the web message, stores it as alertMsg, then hands it to webResponse.
 */
package com.miroto.eteam.ui.activity

import android.util.Log

class JsAlertThread(
        private val activity: WebViewActivity,
        private val message: String
) : Thread() {
    override fun run() {
        Log.d(activity.TAG, "webResponse = $message")
        activity.alertMsg = message
        activity.webResponse(message)
    }
}
