/*
 * Starts an outgoing SIP call from a WebViewActivity, in the same order as the WebRTC thread.
 * `run()` fetches the server time and formats it into a session id, then builds
 * `activity.voipInfo` from the shared data. It converts that into SIP JSON with `SipTO`, sends it
 * to the page under "sipcall" and opens `RTCActivity`. State moves through the shared
 * `Ref.ObjectRef` holders and the activity's `voipInfo` field. Missing permissions are requested
 * first, and the steps run only once they are granted.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.miroto.eteam.R
import com.miroto.eteam.voip.RTCActivity
import com.miroto.eteam.voip.SipTO

import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.PermissionHelper

/**
 * The `callSessionId` and `voipInfoTo` holders are written inside the server-time callback, so
 * other holders see new values only after it runs.
 */
class WebResponseSipThread
    (
    private var callSessionId: Ref.ObjectRef<String>,
    private var timeformate: Ref.ObjectRef<SimpleDateFormat>,
    private val activity: WebViewActivity,
    private var data: Ref.ObjectRef<String>,
    private var voipInfoTo: Ref.ObjectRef<JSONObject>

) : Thread() {

    override fun run() {



        // A failed server-time request is silently ignored, and no call starts.
        CoreBLL.getServerUnixTime { isSuccess, result, errMsg ->
            if (isSuccess) {
                try {
                    val json = JSONObject(result!!)
                    // The server's `unixTime` is read as a Long and formatted with the shared
                    // formatter to become this call's session id.
                    callSessionId.element = timeformate.element!!.format(json.getString("unixTime").toLong())
                    // For example, data "X" and session id "Y" give the `voipInfo` "X###Y".
                    activity.voipInfo = data.element + "###" + callSessionId.element
                    Log.d(activity.TAG, "voipInfo = " + activity.voipInfo)
                    // Built after voipInfo so the page gets this call's SIP session info. Invalid
                    // SIP info throws here, so neither the page is told nor a call screen opens.
                    voipInfoTo.element = SipTO(activity.voipInfo).rtcJson

                    if (PermissionHelper.hasPermissions(activity, activity.permissions)) {
                        // The page gets the JSON string under the "sipcall" event name.
                        activity.SendToWeb("sipcall", "${voipInfoTo.element     }")
                        Log.d(activity.TAG, "is_Call = " + AppConfig.is_Call())
                        // `RTCActivity` starts only when `is_Call()` is false; the page is
                        // notified regardless.
                        if(!AppConfig.is_Call()) {

                            val intent = Intent()
                            intent.setClass(activity, RTCActivity::class.java)
                            // The call screen receives the raw "###"-joined `voipInfo` string, not
                            // the JSON sent to the page.
                            intent.putExtra("sipcall", activity.voipInfo.toString())
                            intent.putExtra("state", RTCActivity.STATE.CALLOUT_STATE)
                            intent.putExtra("from", "I am Caller")

                            activity.startActivity(intent)
                            Log.d(activity.TAG, "startActivity to SipActivity")
                        }
                    } else {
                        // When permissions are granted later, the page is told and the SIP call
                        // screen opens, as above.
                        PermissionHelper.requestPermissions(activity, activity.permissions) { isGranted, permissions ->
                            if (isGranted) {
                                activity.SendToWeb("sipcall", "${voipInfoTo.element}")
                                if(!AppConfig.is_Call()) {
                                    val intent = Intent()
                                    intent.setClass(activity, RTCActivity::class.java)
                                    intent.putExtra("sipcall", activity.voipInfo.toString())
                                    // Unlike the direct path, no "from" extra is added after a
                                    // late grant.
                                    intent.putExtra("state", RTCActivity.STATE.CALLOUT_STATE)
                                    activity.startActivity(intent)
                                }
                            } else {
                                Toast.makeText(activity,
                                    activity.getString(R.string.rtc_no_permission),Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                } catch (e: java.lang.Exception) {
                    // Failures of time parsing, formatting or of the SIP info end the attempt
                    // with only a stack trace.
                    e.printStackTrace();
                }
            }
        }


        // No `Runnable` was passed to `Thread()`, so this call has no effect.
        super.run()
    }



}
