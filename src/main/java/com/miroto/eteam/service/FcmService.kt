/*
 * Receives Firebase Cloud Messaging traffic for the app. New registration tokens are cached in
 * AppConfig and reported to the server through CoreBLL. onMessageReceived reads each data message
 * twice. The first pass turns title, body and payload fields into a local notification, an
 * emergency alert service, or the removal of an earlier notification by tag. The second pass looks
 * for call pushes (SIP calls, SIP cancellations and voip calls) and starts a call service or call
 * activity, with AppConfig.is_Call as the shared busy flag that keeps a second incoming call from
 * being launched.
 */
package com.miroto.eteam.service

import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.miroto.eteam.ui.activity.FCMReceiveActivity
import com.miroto.eteam.ui.activity.SingleCallActivtiy
import com.miroto.eteam.voip.RTCActivity
import com.miroto.eteam.voip.SipService
import com.miroto.eteam.voip.SipTO
import com.miroto.eteam.webrtcmodule.RtcTO
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper

/**
 * The platform creates this service and calls onNewToken and onMessageReceived on it.
 */
class FcmService : FirebaseMessagingService() {
    /**
     * Log tag for most log lines here; the token upload callback logs under the class name
     * instead.
     */
    var TAG = "FcmReceriveService"

    /**
     * The token argument is only logged. The value stored and sent is read again from
     * FirebaseMessaging's token task, so nothing reaches AppConfig until that task completes. A
     * failed task leaves AppConfig.fcmToken as it was.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // Send the FCM registration token to the app server.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {

                // Overwrites any earlier cached token; CoreBLL.token below reads it back from
                // AppConfig rather than from the task.
                AppConfig.fcmToken = task.result
                // Without a stored uid (no sign-in yet) the token is only cached; it is sent with
                // the uid after sign-in.
                if (AppConfig.uid != null) CoreBLL.token(AppConfig.uid!!, "FCM", AppConfig.fcmToken!!) { success, s ->
                    Log.d(javaClass.name, s.toString())
                }
            }
        })

    }


    override fun onCreate() {

    }

    /**
     * Entry point for each push. Both passes below read the same data map independently, so a
     * message that carries title fields and call fields together can show a notification and also
     * start a call. Parsing and launch failures are caught and logged rather than rethrown.
     */
    override fun onMessageReceived(message: RemoteMessage) {

        Log.d(TAG, "From: ${message.from}")
        // Pushes are dropped until the private "login" preferences contain a "login" key, so
        // nothing is shown or started before that key has been written.
        if (!getSharedPreferences("login", MODE_PRIVATE).contains("login")) {
            return
        }

        // These checks only log. The notification part of the message is never used for display;
        // everything shown comes from the data map below.
        if (message.messageId != null) {
            Log.d(TAG, "messageId = ${message.messageId}")
        }
        if (message.notification?.title != null) {
            Log.d(TAG, "message.notification?.title = ${message.notification?.title}")
        }
        if (message.notification?.body != null) {
            Log.d(TAG, "message.notification?.body = ${message.notification?.body}")
        }
        if (message.data.isNotEmpty()) {//是否有資料
            Log.d(TAG, "message.data = ${message.data}")

            val body = message.data
            var fcmid = message.data["fcmid"]

            // 手机发出的提醒的消息的 id 不能是同一个，所以需要用 Math.random 随机数来设置
            val uniqueCount = Math.random() * 10_000
            try {
                var recycle = false
                // Math.random() is in [0, 1), so the id ranges from 0 to 9999; for example 0.42317
                // * 10000 truncates to 4231.
                val uniqueCount = (uniqueCount).toInt()

                var title = body["title"]
                // A missing or empty body or msgId becomes an empty string. An absent title stays
                // null, and that is what suppresses the alert below.
                var message = if (body["body"].isNullOrEmpty()) "" else body["body"]
                var msgId = if (body["msgId"].isNullOrEmpty()) "" else body["msgId"]
                var sound: String? = null
                // toBoolean gives true only for "true" in any letter case; any other text gives
                // false.
                if (!body["recycle"].isNullOrEmpty()) recycle = body["recycle"]!!.toBoolean()
                if (body.containsKey("sound")) sound = body["sound"]

                var payload: JSONObject
                // With a "payload" entry, only its JSON text becomes the payload. Otherwise the
                // whole data map is wrapped, so keys such as type, tag and recycle are read from
                // the top level of the message. A "payload" value that is not valid JSON throws
                // and skips this whole block.
                if(body.containsKey("payload")){
                    payload = JSONObject(body["payload"] as String)
                }else{
                    payload = JSONObject(body)
                }

                // Payload values override the top-level ones: recycle is replaced and tag replaces
                // msgId, so a recycle message can name the notification to remove by its tag.
                // getBoolean accepts a boolean or the text true/false and throws on anything else.
                if (payload.has("recycle")){
                    recycle = payload.getBoolean("recycle")
                }
                if(payload.has("tag")){
                    msgId = payload.getString("tag")
                }

                // An alert needs a non-null title and recycle false. A recycle message never shows
                // anything and falls through to the removal below.
                if (title != null && !recycle) { //alert
                    Log.d(TAG, "uniqueCount = $uniqueCount")
                    if(payload.has("type")) {
                        // Emergency pushes bypass NoticeHelper and pass the title, body and random
                        // id to CriticalService as extras.
                        if (payload.getString("type") == "emergency") {
                            val alertService =

                                Intent(this@FcmService, CriticalService::class.java)
                            alertService.putExtra("title", title)
                            alertService.putExtra("body", message)
                            alertService.putExtra("uniqueCount", uniqueCount)
                            this.startService(alertService)
                        } else {
                            // Any other type value gets the same alert as an untyped push; the
                            // only difference is the "12345" sixth argument. The full payload JSON
                            // and msgId are passed along too.
                            NoticeHelper<FCMReceiveActivity>().alert(
                                AppConfig.myApp!!.applicationContext,
                                uniqueCount,
                                title!!,
                                message!!,
                                "",
                                "12345",
                                FCMReceiveActivity::class.java,
                                "",
                                payload.toString(),
                                sound,
                                msgId
                            )
                        }
                    }else{
                        NoticeHelper<FCMReceiveActivity>().alert(
                            AppConfig.myApp!!.applicationContext,
                            uniqueCount,
                            title!!,
                            message!!,
                            "",
                            "",
                            FCMReceiveActivity::class.java,
                            "",
                            payload.toString(),
                            sound,
                            msgId
                        )
                    }
                }
                // Removal uses msgId, which holds the tag after the payload override. With neither
                // msgId nor tag present it is the empty string.
                if (recycle) { //recycle
                    NoticeHelper<Any>().recycleByTag(msgId, AppConfig.myApp!!.applicationContext)
                }

            } catch (ex: Exception) {
                // Exceptions here, such as invalid payload JSON or a null AppConfig.myApp, only
                // skip the notification; the call pass below still runs.
                Log.d(TAG,"onMessageReceived notification error = ${ex.message}")
                ex.printStackTrace()
            }
        }

        // Second pass over the same data map, for call signalling. One of three branches is taken,
        // chosen in order by whether the top level has voipPushType, else payload, else anything
        // else (which acts only when a voip key exists).
        if (!message.data.isNullOrEmpty()) {
            //如果包含資料
            try {
                val data = JSONObject(message.data)
                if(data.has("voipPushType")){
                    //如果是語音通話
                    try {
                        // Only the value "sip" is handled; other voipPushType values do nothing.
                        if(data.getString("voipPushType") == "sip"){
                            Log.d(TAG,"Call From Sip")
                            var sipTO = SipTO(data.toString())
                            // is_Call is tested before the thread is created and again when it
                            // runs. A call marked active in between therefore stops this push.
                            if(!AppConfig.is_Call) {
                                Log.d(TAG, "isCall = ${AppConfig.is_Call}")
                                val sdf =
                                    SimpleDateFormat("yyyyMMddHHmmss")
                                sdf.timeZone = TimeZone.getTimeZone("GMT+8")
                                object : Thread() {
                                    override fun run() {
                                        if (!AppConfig.is_Call) {
                                            try {
                                                Log.d(TAG, "Appconfig lifestatus = ${AppConfig.lifestatus}")
                                                // On Android 10 and later the call goes to
                                                // SipService, unless the app is in the
                                                // WebViewOnResume state. In that state, and on older
                                                // versions, RTCActivity is opened directly. Only the
                                                // activity path sets is_Call here.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                                    && AppConfig.lifestatus != AppConfig.Static.AppLifeStatus.WebViewOnResume) {
                                                    val callService = Intent(
                                                        this@FcmService,
                                                        SipService::class.java
                                                    )
                                                    callService.putExtra(
                                                        "sipcall", sipTO.rtcJson
                                                            .toString()
                                                    )
                                                    startService(callService)
                                                } else {
                                                    val intent = Intent()
                                                    intent.setClass(
                                                        this@FcmService,
                                                        RTCActivity::class.java
                                                    )
                                                    // FLAG_ACTIVITY_NEW_TASK is required to start an
                                                    // activity from a service context.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    intent.putExtra(
                                                        "state",
                                                        RTCActivity.STATE.CALLIN_STATE
                                                    )
                                                    intent.putExtra(
                                                        "from",
                                                        "call_from_push"
                                                    )
                                                    intent.putExtra(
                                                        "sipcall",
                                                        sipTO.rtcJson.toString()
                                                    )
                                                    Log.d(TAG, "call from push data")
                                                    // Set before startActivity, so a second push
                                                    // arriving meanwhile sees the line as busy.
                                                    AppConfig.is_Call = true
                                                    this@FcmService.startActivity(
                                                        intent
                                                    )
                                                }

                                            } catch (ex: Exception) {
                                                ex.printStackTrace()
                                                Log.d(TAG, "FCM SIP Error : ${ex.message}")
                                            }
                                        }
                                        super.run()
                                    }
                                }.start()
                            }
                        }
                    }catch (ex: Exception){
                        Log.d(TAG,"SIP error = ${ex.message}")
                    }
                } else if (data.has("payload")) {
                    // The nested payload is parsed from its string form. A SIP payload that
                    // arrives while is_Call is set is treated as cancelling the ringing call.
                    val payload = JSONObject(data.getString("payload"))
                    if (payload.has("voipPushType") && payload.getString("voipPushType") == "sip" && AppConfig.is_Call) {
                        try {
                            Log.d(TAG, "received sip miss call")
                            try {
                                // setPackage limits the CANCEL broadcast to receivers in this
                                // app's own package.
                                Intent().also { intent ->
                                    intent.setAction("CANCEL")
                                    intent.putExtra("action", "CANCEL")
                                    intent.setPackage(packageName)
                                    this.sendBroadcast(intent)
                                    Log.d(TAG, "send cancel broadcast")
                                }
                            } catch (ex: Exception) {
                                Log.d(TAG, "SIP Call Miss error = ${ex.message}")
                            }
                        } catch (ex: Exception) {
                            Log.d(TAG, "Sip miss call error = ${ex.message}")
                        }
                    }
                } else {
                    try {
                        if (data.has("voip")) {
                            Log.d(TAG, "FCM data has voip")
                            try {
                                val voip = JSONObject(data.getString("voip"))
                                // When chatId and callerName both equal "TEST", the call screen
                                // opens at once, skipping the server time check and the service
                                // path.
                                if (voip.getString("chatId") == "TEST" && voip.getString("callerName") == "TEST") {
                                    val intent = Intent()
                                    intent.setClass(
                                        this@FcmService,
                                        SingleCallActivtiy::class.java
                                    )
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtra(
                                        "state",
                                        SingleCallActivtiy.STATE.CALLIN_STATE
                                    )
                                    intent.putExtra("from", "call_from_push")
                                    // Always true at this point, because getString("chatId") above
                                    // would have thrown otherwise.
                                    if (voip.has("chatId")) {
                                        intent.putExtra(
                                            "voipinfo",
                                            RtcTO(voip.toString()).getRtcJson()
                                                .toString()
                                        )
                                    }

                                    if (!AppConfig.is_Call) {
                                        AppConfig.is_Call = true
                                        Log.d(TAG, "call from push data")
                                        Log.d(TAG, AppConfig.toString())
                                        startActivity(intent)
                                    }
                                } else {
                                    // callSessionId must be numeric. It is compared against a
                                    // yyyyMMddHHmmss number, and a non-numeric value throws and is
                                    // logged by the catch below.
                                    var callSessionId = voip.getString("callSessionId").toLong()
                                    val sdf =
                                        SimpleDateFormat("yyyyMMddHHmmss")
                                    // Server time is rendered in GMT+8 as the same 14-digit
                                    // yyyyMMddHHmmss form that callSessionId is compared with.
                                    sdf.timeZone = TimeZone.getTimeZone("GMT+8")
                                    var unixTime = ""
                                    Log.d(TAG, "Start check Server Unix Time")
                                    object : Thread() {
                                        override fun run() {
                                            // The server time request runs on a new thread. Each
                                            // return@getServerUnixTime below leaves only this
                                            // callback, after which run() ends normally.
                                            CoreBLL.getServerUnixTime() { success, response, error ->
                                                if (success) {
                                                    try {
                                                        val responseJson = JSONObject(response)
                                                        // SimpleDateFormat.format treats the Long unixTime
                                                        // as epoch milliseconds.
                                                        unixTime = sdf.format(responseJson.getString("unixTime").toLong())
                                                        Log.d(TAG, "Server Unix Time = $unixTime")
                                                        // Ignore the push when the server time is too far past the call session time
                                                        if(unixTime.toLong() > callSessionId) {
                                                            // A digit difference of 100 or more means the minute
                                                            // or a higher field differs, so the push is stale.
                                                            // Below 100, only the seconds are compared, with a
                                                            // 6-second limit. Take callSessionId ending 1258 and
                                                            // server time ending 1303: the difference is 45, 3 <
                                                            // 58, and 3 + 60 − 58 = 5, so the call goes on. A
                                                            // server time ending 1305 gives 7 and is dropped. A
                                                            // server time not later than callSessionId skips
                                                            // every check.
                                                            if (unixTime.toLong() - callSessionId >= 100) {
                                                                Log.d(TAG, "Push Voip timeout")
                                                                return@getServerUnixTime
                                                            } else {
                                                                // Smaller server seconds mean the minute rolled
                                                                // over, so 60 is added back before the gap is
                                                                // measured.
                                                                if (unixTime.toLong() % 100 < callSessionId % 100) {
                                                                    if ((unixTime.toLong() % 100) + 60 - (callSessionId % 100) > 6) {
                                                                        Log.d(
                                                                            TAG, "Push Voip timeout"
                                                                        )
                                                                        return@getServerUnixTime
                                                                    }
                                                                } else if ((unixTime.toLong() % 100) - (callSessionId % 100) > 6) {
                                                                    Log.d(
                                                                        TAG, "Push Voip timeout"
                                                                    )
                                                                    return@getServerUnixTime
                                                                }
                                                            }
                                                        }

                                                        if (voip.has("chatId")) {

                                                            // On Android 10 and later, CallService gets the raw
                                                            // voip JSON only when no call is active and the app
                                                            // is not in the WebViewOnResume state; otherwise
                                                            // this branch starts nothing. Older versions open
                                                            // SingleCallActivtiy with the RtcTO-converted JSON
                                                            // instead.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                try {
                                                                    Log.d(
                                                                        TAG,
                                                                        "Appconfig lifestatus = ${AppConfig.lifestatus}"
                                                                    )
                                                                    if (!AppConfig.is_Call && AppConfig.lifestatus != AppConfig.Static.AppLifeStatus.WebViewOnResume) {

                                                                        val callService = Intent(
                                                                            this@FcmService,
                                                                            CallService::class.java
                                                                        )
                                                                        callService.putExtra(
                                                                            "rtcTO", voip.toString()
                                                                        )
                                                                        startService(callService)

                                                                    }
                                                                } catch (ex: Exception) {
                                                                    ex.printStackTrace()
                                                                    Log.d(TAG, "FCM Voip Error : ${ex.message}")
                                                                }


                                                            } else {
                                                                val intent = Intent()
                                                                intent.setClass(
                                                                    this@FcmService,
                                                                    SingleCallActivtiy::class.java
                                                                )
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                                intent.putExtra(
                                                                    "state",
                                                                    SingleCallActivtiy.STATE.CALLIN_STATE
                                                                )
                                                                intent.putExtra("from", "call_from_push")
                                                                if (voip.has("chatId")) {
                                                                    intent.putExtra(
                                                                        "voipinfo",
                                                                        RtcTO(voip.toString()).getRtcJson()
                                                                            .toString()
                                                                    )
                                                                }

                                                                // is_Call is claimed only after the time check
                                                                // passes, immediately before the activity starts.
                                                                if (!AppConfig.is_Call) {
                                                                    AppConfig.is_Call = true
                                                                    Log.d(TAG, "call from push data")
                                                                    Log.d(TAG, AppConfig.toString())
                                                                    this@FcmService.startActivity(intent)
                                                                }
                                                            }
                                                        }


                                                    } catch (ex: Exception) {
                                                        // Errors here, such as a non-numeric unixTime, are
                                                        // printed without a log entry; the thread still
                                                        // finishes through super.run().
                                                        ex.printStackTrace()
                                                    }
                                                } else {

                                                    // A failed time request drops the push, so no call
                                                    // is started without the server time.
                                                    Log.d(TAG, "getServerUnixTime Fail, error = $error")
                                                }
                                            }
                                            super.run()
                                        }
                                    }.start()
                                }
                            } catch (ex: Exception) {
                                Log.d(TAG, "error = ${ex.message}")
                            }
                        }
                    }catch (ex: Exception){
                        Log.d(TAG,"remoteMessage voip error : ${ex.message}")
                    }
                }
            } catch (ex: Exception) {
                // Outer catch for a payload string that is not valid JSON and for any other
                // failure outside the inner handlers.
                Log.d(TAG,"Call error = ${ex.message}")
            }
        }
    }


}
