/*
 * Starts an outgoing voice call: gets the server time, formats it into a call session id, and
 * builds the RTC JSON from the web data joined to that id. When the activity's permissions are
 * already held, or once a permission request grants them all, the JSON is sent to the web page
 * and, if no call is active, the call screen opens in the callout state. Denied permissions show a
 * toast; a failed time request does nothing and parse errors are printed.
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

class VoipCallThread(
        private val callSessionId: Ref.ObjectRef<String?>,
        private val timeformate: Ref.ObjectRef<SimpleDateFormat>,
        private val activity: WebViewActivity,
        private val data: Ref.ObjectRef<String?>,
        private val voipInfoTo: Ref.ObjectRef<JSONObject?>
) : Thread() {
    override fun run() {
        CoreBLL.getServerUnixTime { success, body, message ->
            if (success) {
                try {
                    val json = JSONObject(body)
                    // The unixTime string must parse as a Long, which SimpleDateFormat takes as a
                    // Number and formats as milliseconds since the epoch; the pattern held by
                    // timeformate decides the id's shape.
                    callSessionId.element =
                            timeformate.element.format(json.getString("unixTime").toLong())
                    // For example, data abc and id 42 give abc###42; a null data string is joined
                    // as the text null.
                    activity.voipInfo = data.element +
                            "###" +
                            callSessionId.element
                    // voipInfoTo is filled before the permission check, so both branches send the
                    // same JSON.
                    voipInfoTo.element = RtcTO(activity.voipInfo).getRtcJson()
                    if (PermissionHelper.Static.hasPermissions(
                                    activity,
                                    activity.permissions
                            )
                    ) {
                        activity.SendToWeb("webrtc", voipInfoTo.element.toString())
                        Log.d(activity.TAG, "AppConfig.is_Call = " + AppConfig.Static.is_Call)
                        // is_Call keeps a second call screen from opening while a call is marked
                        // active; this branch only reads the flag.
                        if (!AppConfig.Static.is_Call) {
                            val intent = Intent()
                            intent.setClass(activity, SingleCallActivtiy::class.java)
                            intent.putExtra(
                                    "state",
                                    SingleCallActivtiy.STATE.CALLOUT_STATE
                            )
                            intent.putExtra(
                                    "voipinfo",
                                    voipInfoTo.element.toString()
                            )
                            intent.putExtra("from", "I am Caller")
                            Log.d(activity.TAG, intent.extras.toString())
                            activity.startActivity(intent)
                            Log.d(activity.TAG, "startActivity")
                        }
                    } else {
                        // The callback sends the JSON and starts the call like the branch above,
                        // but adds no from extra and logs nothing.
                        PermissionHelper.Static.requestPermissions(activity, activity.permissions) { allGranted, message -> 
                            if (allGranted) {
                                activity.SendToWeb("webrtc", voipInfoTo.element.toString())
                                if (!AppConfig.Static.is_Call) {
                                    val intent = Intent()
                                    intent.setClass(activity, SingleCallActivtiy::class.java)
                                    intent.putExtra(
                                            "state",
                                            SingleCallActivtiy.STATE.CALLOUT_STATE
                                    )
                                    intent.putExtra(
                                            "voipinfo",
                                            voipInfoTo.element.toString()
                                    )
                                    activity.startActivity(intent)
                                }
                            } else Toast.makeText(
                                    activity,
                                    activity.getString(R.string.rtc_no_permission),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Thread.run with no Runnable target does nothing, so this adds no work after the request.
        super.run()
    }
}
