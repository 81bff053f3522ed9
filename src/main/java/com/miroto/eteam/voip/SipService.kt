/*
 * Turns an incoming-call push into a ringing call: it parses the "sipcall" extra into a SipTO,
 * builds a call notification, and, if no call is already in progress, puts itself in the
 * foreground with that notification. It then forwards the call JSON to JettyWSService and starts a
 * one-second timer. A receiver registered on every start stops the service on a local cancel, on
 * another device accepting or declining, or on hangup. AppConfig.is_Call is the shared flag: it is
 * set here when a call begins, and it is cleared on every path that calls stopSelf.
 */
package com.miroto.eteam.voip

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper

class SipService : Service() {
    val TAG = "SipService"
    var jettyWSService: JettyWSService = JettyWSService()

    override fun onCreate() {
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    var sipcall: SipTO? = null
    /**
     * Assigned near the end of each onStartCommand; onDestroy unregisters it, so the service must
     * have been started at least once before it is destroyed.
     */
    lateinit var cancelBroadcastReceiver: BroadcastReceiver

    companion object {
        const val ACTION_STRING_ON_CALL = "ONCALL"
        const val ACTION_STRING_CANCEL_CALL = "CANCEL"
    }

    /**
     * Notification id and foreground id of the current call, taken from the call session id.
     */
    var unique: Int? = null
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "CallService onStartCommand")
        Log.d(TAG, "Appconfig.empTO = ${AppConfig.empTO}")
        try {
            // Any missing extra, bad payload or non-numeric session id throws into the catch
            // below; the receiver is still registered afterwards.
            val voipdata = intent!!.extras!!.getString("sipcall")
            sipcall = SipTO(voipdata.toString())
            val rtc: JSONObject = sipcall!!.rtcJson
            val callSessionId: String = rtc.getString("callSessionId")
            // Notification id is derived from the call session id
            unique = (callSessionId.toLong()%1000000).toInt()
            Log.d(TAG, "uniqueCount = $unique")

            Log.d(TAG, "rtc = $rtc")
            var notice = NoticeHelper<RTCActivity>()
            val notification:Notification?
            notification = notice.SIP(
                AppConfig.myApp!!.applicationContext,
                unique!!,
                "Pteam 語音電話",
                "${rtc.getString("callerName")} ${rtc.optString("callerExt")} 來電",
                "",
                "語音通話",
                RTCActivity::class.java,
                RTCActivity.STATE.CALLIN_STATE,
                "call_from_push",
                rtc.toString(),
                ""
            )
            // The ticker shows only the caller name, while the notification body also carries the
            // extension; optString gives "" when callerExt is absent.
            notification!!.tickerText = "${rtc.getString("callerName")} 來電"
            Log.d(TAG, "IsCall = ${AppConfig.is_Call}")
            // Only the first push while no call is active enters the foreground. A second push
            // during a call still reaches JettyWSService and starts another timer, but it posts no
            // foreground notification.
            if (AppConfig.is_Call == false) {
                AppConfig.is_Call = true
                AppConfig.caller = sipcall!!.Caller!!
                Log.d(TAG, "call from push data show notification")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.d(TAG, "startForeground from 29, need service type")
                    // From Android 10 a foreground service must state its type; here it is the
                    // phone-call type.
                    startForeground(unique!!, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
                } else {
                    Log.d(TAG, "startForeground under 10, not need service type")
                    startForeground(unique!!, notification)
                }
                Log.d(TAG, "Notification notify id = $unique!!")
            }
            // Passes the full call JSON and a "from" marker so JettyWSService knows this service
            // started it.
            val jettyWSService = Intent(this, JettyWSService::class.java)
            jettyWSService.putExtra("sipcall", sipcall!!.rtcJson.toString())
            jettyWSService.putExtra("from","SIPService")
            startService(jettyWSService)
            startTimer()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "FCM Voip Error : ${e.message}")
        }

        // Handles two kinds of broadcast: an "action" extra from the app's own UI, and a "result"
        // extra holding a JSON signalling message that carries a "janus" field. Any parse error is
        // swallowed, so malformed broadcasts are ignored.
        cancelBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if (intent!!.extras!!.containsKey("action")) {
                        Log.d(TAG, "SIPService Receive action msg = ${intent.extras!!.getString("action")}")
                        if (intent.extras!!.getString("action") == ACTION_STRING_CANCEL_CALL) {
                            // Before stopping, it tells JettyWSService to send a decline, using
                            // the same package-scoped action that this receiver also listens on.
                            val broadCast = Intent()
                            broadCast.action = "com.miroto.eteam.jettywsservice"
                            broadCast.putExtra("event", "sendDecline")
                            broadCast.setPackage(packageName)
                            sendBroadcast(broadCast)
                            Log.d(TAG, "Send Decline Broadcast")
                            AppConfig.is_Call = false
                            stopSelf()
                        }
                    }
                    // This check runs independently of the "action" check, so one intent may
                    // trigger both.
                    if (intent!!.extras!!.containsKey("result")) {
                        Log.d(TAG, "SIPService Receive result msg = ${intent.extras!!.getString("result")}")
                        val result = intent.extras!!.getString("result")
                        val jsonResult = JSONObject(result!!)
                        val janus = jsonResult.getString("janus")
                        // A "message" whose body.request is other_accept or other_decline means
                        // another endpoint handled the call; any other request is ignored.
                        if (janus == "message"){
                            if (jsonResult.has("body")){
                                val body = jsonResult.getJSONObject("body")
                                if (body.has("request")){
                                    val request = body.getString("request")
                                    if (request == "other_accept"){
                                        Log.d(TAG, "SIPService Recv Other Accept")
                                        AppConfig.is_Call = false
                                        stopSelf()
                                    }
                                    else if (request == "other_decline"){
                                        Log.d(TAG, "SIPService Recv Other Decline")
                                        AppConfig.is_Call = false
                                        stopSelf()
                                    }
                                }
                            }

                        }
                        else if (janus == "hangup"){
                            Log.d(TAG, "SIPService Recv hangup")
                            AppConfig.is_Call = false
                            stopSelf()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        if (cancelBroadcastReceiver != null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_STRING_CANCEL_CALL)
            intentFilter.addAction("com.miroto.eteam.jettywsservice")
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering the cancel or result
            // broadcasts.
            registerReceiver(cancelBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)

        }



        // The start mode is whatever the base Service returns by default.
        return super.onStartCommand(intent, flags, startId)
    }
    /**
     * Stops JettyWSService with an explicit intent; a failure is only logged.
     */
    fun StopWSService() {
        try {
            val jettyWSService = Intent(this, JettyWSService::class.java)
            stopService(jettyWSService)
        } catch (e: Exception) {
            Log.d(TAG, "Stop WSService err = ${e.message}")
        }
    }

    /**
     * Tears down in order: stop listening for broadcasts, cancel the ring timer, then remove the
     * foreground notification.
     */
    override fun onDestroy() {
        Log.d(TAG, "SIPService Stop")
        unregisterReceiver(cancelBroadcastReceiver)
        try {
            stopTimer()
        } catch (e: Exception) {
            Log.d(TAG, "jettyWSService close error = ${e.message}")
        }
        stopForeground(true)
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
    /**
     * Timer(true) runs its tasks on a daemon thread, so a pending timer does not keep the process
     * alive.
     */
    var timer: Timer = Timer(true)
    var timertask: TimerTask? = null
    /**
     * Counts elapsed ticks; every task scheduled on this instance shares this one counter.
     */
    var time = 0
    // Stops the service after 60 one-second ticks
    fun startTimer(){
        // The first run is immediate (delay 0), so ticks land at 0s, 1s, ..., 59s, and time
        // reaches 60 about 59 seconds after the start.
        timertask = object: TimerTask() {
            override fun run() {
                time += 1
                if (time >= 60) {
                    AppConfig.is_Call = false
                    // stopSelf is called from the timer thread; onDestroy then cancels the timer.
                    stopSelf()
                }
            }
        }
        timer.schedule(timertask!!,0, 1000);
    }

    /**
     * Cancelling the Timer discards all of its scheduled tasks; the task itself is also cancelled.
     */
    fun stopTimer(){
        if (timer != null){
            timer.cancel()
        }
        if(timertask != null) timertask!!.cancel()
    }
}
