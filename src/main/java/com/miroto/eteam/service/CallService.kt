/*
 * Handles an incoming call passed in the "rtcTO" start extra, which is parsed with RtcTO. The
 * service then starts MQTTService2 as the callee and builds an incoming-call notification that
 * opens SingleCallActivtiy. The notification goes into the foreground only while AppConfig's call
 * flag is clear. This service sets that flag, and onDestroy clears it and stops MQTTService2. Any
 * failure while parsing or building is caught and only logged.
 */
package com.miroto.eteam.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.miroto.eteam.ui.activity.SingleCallActivtiy
import com.miroto.eteam.webrtcmodule.MQTTService2
import com.miroto.eteam.webrtcmodule.RtcTO

import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper

class CallService : Service() {
    val TAG = "CallService"
    var unique: Int? = null
    override fun onCreate() {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "CallService onStartCommand")
        try {
            // A null intent or missing extras throws here and lands in the catch, so nothing is
            // started or shown.
            val data: Bundle = intent!!.extras!!
            val rtcTO = data.getString("rtcTO")
            val rtcJson = RtcTO(rtcTO.toString()).getRtcJson()

            // The session id is reduced modulo 1,000,000 so it fits an Int that serves as both
            // notification and foreground id; for example, 1700000123456 gives 123456.
            val uniqueCount = (rtcJson.getString("callSessionId").toLong() % 1000000).toInt()

            unique = uniqueCount
            Log.d(TAG, "uniqueCount = " + uniqueCount)

            Log.d(TAG, "rtc = $rtcJson")
            val iMQTTService = Intent(this, MQTTService2::class.java)
            iMQTTService.putExtra("rtcTO", rtcTO.toString())
            iMQTTService.putExtra("isCaller", false)
            iMQTTService.putExtra("empid", rtcJson.getString("calleeId"))
            startService(iMQTTService)

            val notificationHelper = NoticeHelper<SingleCallActivtiy>()

            val notification = notificationHelper.Voip(
                AppConfig.myApp!!.applicationContext, unique!!,
                "Pteam Incoming Call",
                rtcJson.getString("callerName") + " 來電",
                "",
                "語音通話",
                SingleCallActivtiy::class.java,
                SingleCallActivtiy.STATE.CALLIN_STATE,
                "call_from_push",
                rtcJson.toString(),
                ""
            )
            notification!!.tickerText = rtcJson.getString("callerName") + " 來電"

            Log.d(TAG, "IsCall = ${AppConfig.is_Call()}")
            // The flag keeps a second push from showing another call while one is active. Later
            // commands still start MQTTService2 and build a notification, but they do not put it
            // in the foreground.
            if (!AppConfig.is_Call()) {
                AppConfig.set_Call(true)
                Log.d(TAG, "call from push data show notification")
                // From Android Q the foreground service type is passed explicitly, and the
                // phone-call type matches this call notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(
                        unique!!,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
                    )
                } else {
                    startForeground(unique!!, notification)
                }
                Log.d(TAG, "Notification notify id = $unique!!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "FCM Voip Error : ${e.message}")
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d(TAG, "CallService Stop")
        // Clearing the flag lets the next incoming push show its notification again.
        AppConfig.set_Call(false)
        stopForeground(true)
        stopService(Intent(this, MQTTService2::class.java))
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
