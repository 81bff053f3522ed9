/*
 * Keeps the app in the foreground during an ongoing call by showing a "calling" notification. The
 * "calltype" extra picks the activity the notification opens: SingleCallActivtiy for "voip" and
 * RTCActivity for "sip". Each start command picks a fresh notification id and calls
 * startForeground with it, and onDestroy removes the notification.
 */
package com.miroto.eteam.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.SingleCallActivtiy
import com.miroto.eteam.voip.RTCActivity

import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper

class CallingForegroundService : Service() {
    val TAG = "CallingForegroundService"
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG,"onStartCommand")
        if (intent != null) {
            val bundle = intent.extras
            // A non-null intent without extras throws NullPointerException here, and nothing in
            // this method catches it.
            val callname = bundle!!.getString("callname")
            val calltype = bundle.getString("calltype")

            Log.d(TAG,"callname = $callname ; calltype = $calltype")
            // One id in 1..1000 for the notification and startForeground, which rejects 0.
            val notifyId = (Math.random() * 1000).toInt() + 1
            // Any calltype other than "voip" or "sip" yields null, and the notification!! below
            // then throws.
            val notification = if(calltype == "voip") NoticeHelper<SingleCallActivtiy>().Calling(
                AppConfig.myApp!!.applicationContext,
                notifyId,
                getString(R.string.app_name),
                "與$callname" + "的通話",
                "語音通話",
                SingleCallActivtiy::class.java
            )
            else if(calltype == "sip") NoticeHelper<RTCActivity>().Calling(
                AppConfig.myApp!!.applicationContext,
                notifyId,
                getString(R.string.app_name),
                "與$callname" + "的通話",
                "語音通話",
                RTCActivity::class.java
            )
            else null
            Log.d(TAG,"CallingForegroundService callname = $callname")
            // From Android Q the foreground service type is passed explicitly, and the phone-call
            // type matches this notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(notifyId,
                    notification!!, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
            }else{
                startForeground(notifyId, notification!!)
            }
            Log.d(TAG, "CallingForegroundService start")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d(TAG, "CallingForegroundService Stop")
        // STOP_FOREGROUND_REMOVE takes the calling notification off the screen as well as leaving
        // the foreground.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        super.onDestroy()
    }
}
