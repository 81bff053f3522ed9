/*
 * Asks the server about the app version, parses the reply into the shared appdata holder and picks
 * the next step from its data object. If checkStatus is false the user is asked to update: yes
 * opens appUrl and closes the activity, no falls through to the resource check. The resource check
 * downloads web resources when resCheckStatus is false; otherwise it hides the start screen and
 * loads the configured URL. A failed request or a reply with isSuccess false does nothing, and a
 * parse error shows an error notice.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.miroto.eteam.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.ui.dialog.DialogHelper
import tw.com.dalvelio.appstore.util.AppConfig

class CheckVersionThread(
    private val nowversion: Ref.ObjectRef<String>,
    private val appdata: Ref.ObjectRef<JSONObject>,
    private val activity: WebViewActivity
) : Thread() {
    override fun run() {
        CoreBLL.checkAppInfo(nowversion.element) { success, body, message ->
            if (success) {
                try {
                    appdata.element = JSONObject(body)
                    // Reading isSuccess, data or either flag throws when a key is missing or has
                    // the wrong type, and that lands in the catch below.
                    if (appdata.element.getBoolean("isSuccess")) {
                        val appInfo: JSONObject
                        appInfo = appdata.element.getJSONObject("data")
                        if (!appInfo.getBoolean("checkStatus")) {
                            DialogHelper.confirm(
                                activity,
                                android.R.drawable.ic_dialog_alert,
                                activity.getString(R.string.notice),
                                appInfo.getString("alertMsg"),
                                activity.getString(R.string.YES),
                                activity.getString(R.string.NO)
                            ) { alertCheckAppDataStatus, _ ->
                                if (alertCheckAppDataStatus) {
                                    // The appUrl is read again from appdata.element, which holds
                                    // the same object as appInfo.
                                    val browserIntent = Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            appdata.element.getJSONObject("data").getString("appUrl")
                                        )
                                    )
                                    // The browser gets its own task, and the activity is then
                                    // finished, so the update path never reaches the resource
                                    // check.
                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(browserIntent)
                                    activity.finish()
                                } else if (!appInfo.getBoolean("resCheckStatus")) {
                                    activity.downloadWebResource(appInfo)
                                } else {
                                    // View changes go through runOnUiThread so they run on the UI
                                    // thread whichever thread calls back; the URL is loaded only
                                    // when AppConfig.Static.url is set, and webview must be
                                    // non-null then.
                                    activity.runOnUiThread {
                                        activity.binding.uiInit.visibility = View.GONE
                                        if (AppConfig.Static.url != null) activity.webview!!.loadUrl(AppConfig.Static.url!!)
                                    }
                                }
                            }
                        } else {
                            // Version accepted: the same resource choice as the dialog's no
                            // branch, made without asking.
                            if (!appInfo.getBoolean("resCheckStatus")) {
                                activity.downloadWebResource(appInfo)
                            } else {
                                activity.runOnUiThread {
                                    activity.binding.uiInit.visibility = View.GONE
                                    if (AppConfig.Static.url != null) activity.webview!!.loadUrl(AppConfig.Static.url!!)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.d(activity.TAG, "check app info error : ${e.message}")
                    // A single-button notice whose callback ignores the answer.
                    DialogHelper.confirm(
                        activity,
                        android.R.drawable.ic_dialog_alert,
                        activity.getString(R.string.notice),
                        activity.getString(R.string.update_error),
                        activity.getString(R.string.YES)
                    ) { _, _ -> }
                }
            }
        }
    }
}
