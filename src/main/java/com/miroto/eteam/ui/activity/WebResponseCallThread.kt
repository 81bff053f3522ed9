/*
 * Starts an outgoing WebRTC call from a WebViewActivity. `run()` asks `CoreBLL` for the server
 * time and formats it into a call session id. It joins that id to the shared data string, turns
 * the result into RTC JSON, sends it to the web page and opens the call screen. The
 * `Ref.ObjectRef` holders are shared with whoever built the thread. This code reads `data` and
 * `timeformate` and writes `callSessionId`, `voipInfoTo` and `activity.voipInfo`. If permissions
 * are missing, they are requested first and the same steps run on grant.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.miroto.eteam.R
import com.miroto.eteam.webrtcmodule.RtcTO

import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.PermissionHelper

/**
 * Values written to each holder's `element` are seen by every other holder of the same `Ref`.
 */
class WebResponseCallThread
    (
    private var callSessionId: Ref.ObjectRef<String>,
    private var timeformate: Ref.ObjectRef<SimpleDateFormat>,
    private val activity: WebViewActivity,
    private var data: Ref.ObjectRef<String>,
    private var voipInfoTo: Ref.ObjectRef<JSONObject>

) : Thread() {

    override fun run() {



        // All work happens in this callback; when `isSuccess` is false nothing is logged, shown or
        // sent.
        CoreBLL.getServerUnixTime { isSuccess, result, errMsg ->
            if (isSuccess) {
                try {
                    val json = JSONObject(result!!)
                    // The server's `unixTime` string is parsed as a Long and formatted with the
                    // caller's `SimpleDateFormat`. A missing key or non-numeric value throws into
                    // the catch below.
                    callSessionId.element = timeformate.element!!.format(json.getString("unixTime").toLong())
                    // The data and the session id are joined with "###", so data "A" and id "B"
                    // give "A###B".
                    activity.voipInfo = data.element + "###" + callSessionId.element
                    Log.d(activity.TAG, "voipInfo = " + activity.voipInfo)
                    voipInfoTo.element = RtcTO(activity.voipInfo).getRtcJson()
                    if (PermissionHelper.hasPermissions(activity, activity.permissions)) {
                        // The page is told before the call screen is started.
                        activity.SendToWeb("webrtc", "${voipInfoTo.element}")
                        Log.d(activity.TAG, "AppConfig.is_Call = " + AppConfig.is_Call())
                        // The call screen opens only when `is_Call()` returns false, but the page
                        // has already been told either way.
                        if(!AppConfig.is_Call()) {
                            val intent = Intent()
                            intent.setClass(activity, SingleCallActivtiy::class.java)
                            intent.putExtra("state", SingleCallActivtiy.STATE.CALLOUT_STATE)
                            intent.putExtra("voipinfo", "${voipInfoTo.element}")
                            // The "from" and "busy" extras are fixed strings.
                            intent.putExtra("from", "I am Caller")
                            intent.putExtra("busy", "busy")
                            Log.d(activity.TAG, intent.getExtras().toString())
                            activity.startActivity(intent)
                            Log.d(activity.TAG, "startActivity")
                        }
                    } else {


                        // On grant, the page is told about the call before the screen opens, as
                        // above; on denial only a toast is shown.
                        PermissionHelper.requestPermissions(activity, activity.permissions) { isGranted, permissions ->
                            if (isGranted) {
                                activity.SendToWeb("webrtc", "${voipInfoTo.element}")
                                if (!AppConfig.is_Call()) {
                                    val intent = Intent()
                                    intent.setClass(activity, SingleCallActivtiy::class.java)
                                    intent.putExtra("state", SingleCallActivtiy.STATE.CALLOUT_STATE)
                                    // This path sets "busy" and "voipinfo" but not the "from"
                                    // extra that the direct path adds.
                                    intent.putExtra("busy", "busy")
                                    intent.putExtra("voipinfo", "${voipInfoTo.element}")
                                    activity.startActivity(intent)
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.rtc_no_permission),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
        }


        // The thread was made without a `Runnable`, so `Thread.run()` does nothing here.
        super.run()
    }



}
