/*
 * Handles a call offer from the web page: gets the server time, formats it into the current
 * session id and compares it with the callSessionId in the JSON held by data. Offers judged stale
 * are dropped. Otherwise, if the offer's mobileUid differs from this device's uid, no call is
 * active and the WebView screen is resumed, it marks a call active and opens the call screen in
 * the callin state.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.util.Log
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.util.AppConfig

class WebResponseThread(
    private val callSessionId: Ref.ObjectRef<String>,
    private val timeformate: Ref.ObjectRef<SimpleDateFormat>,
    private val activity: WebViewActivity,
    private val data: Ref.ObjectRef<String?>
) : Thread() {
    override fun run() {
        CoreBLL.getServerUnixTime { success, body, message ->
            if (success) {
                try {
                    val json = JSONObject(body)
                    callSessionId.element = timeformate.element.format(json.getString("unixTime").toLong())
                    /**receive web voip message**/
                    try {
                        Log.d(activity.TAG, "d = " + data.element)
                        val callData = JSONObject(data.element)
                        val callsessionid = callData.getString("callSessionId").toLong()
                        Log.d(activity.TAG,"CallSessionId = ${callSessionId.element}")
                        // Only a current id larger than the offer's is checked; an equal or
                        // smaller id always passes. Both ids must parse as Long, or the inner
                        // catch ends the handling.
                        if (callSessionId.element.toLong() > callsessionid) {
                            // A difference of 100 or more is stale. Otherwise the last two digits
                            // decide: 1302 against 1258 wraps, 2 + 60 - 58 = 4, so it passes; 1234
                            // against 1226 gives 34 - 26 = 8, which is over 6, so it is dropped.
                            if (callSessionId.element.toLong() - callsessionid >= 100) {
                                Log.d(activity.TAG, "web Voip timeout")
                                return@getServerUnixTime
                            } else if (callSessionId.element.toLong() % 100 < callsessionid % 100) {
                                if (callSessionId.element.toLong() % 100 + 60 - callsessionid % 100 > 6) {
                                    Log.d(activity.TAG, "web Voip timeout")
                                    return@getServerUnixTime
                                }
                            } else  {
                                if (callSessionId.element.toLong() % 100 - callsessionid % 100 > 6) {
                                    Log.d(activity.TAG, "web Voip timeout")
                                    return@getServerUnixTime
                                }
                            }
                        }
                        // An offer whose mobileUid equals this device's uid starts nothing.
                        if (callData.getString("mobileUid") != AppConfig.Static.uid) {
                            val intent = Intent()
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.setClass(activity, SingleCallActivtiy::class.java)
                            intent.putExtra("state", SingleCallActivtiy.STATE.CALLIN_STATE)
                            intent.putExtra("voipinfo", callData.toString())
                            intent.putExtra("from", "call_from_app")
                            if (!AppConfig.Static.is_Call
                                && AppConfig.Static.lifestatus == AppConfig.Static.AppLifeStatus.WebViewOnResume
                            ) {
                                // is_Call is set before the activity starts, so later offers see a
                                // call in progress.
                                AppConfig.Static.is_Call = true
                                Log.d(activity.TAG, "call from web")
                                Log.d(activity.TAG, AppConfig.Static.toString())
                                activity.startActivity(intent)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        super.run()
    }
}
