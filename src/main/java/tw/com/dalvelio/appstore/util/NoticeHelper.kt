package tw.com.dalvelio.appstore.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.Person
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.CriticalActivity
import com.miroto.eteam.ui.activity.SingleCallActivtiy
import com.miroto.eteam.voip.RTCActivity

import java.io.Serializable

import tw.com.dalvelio.appstore.receiver.NotificationIntentReceiver

class NoticeHelper<T> {

    val TAG = "NoticeHelper"

    companion object

    /**
     * Creates each NotificationID channel only when it is missing. Once a channel exists, its
     * settings are fixed by the system, so a changed setting here takes effect only with a new id
     * or after refreshChannel deletes the channel.
     */
    fun createChannel(context: Context){
        val notificationManager : NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager


        // check 訊息推播
        if (notificationManager.getNotificationChannel(NotificationID.MESSAGE.id) == null) {
            Log.d(TAG, "Create 訊息推播 channel")
            val notificationChannel =
                NotificationChannel(NotificationID.MESSAGE.id, "訊息推播", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // The pattern alternates off and on times in milliseconds: no wait, buzz 200, pause
            // 100, buzz 100, pause 100, buzz 100.
            notificationChannel.vibrationPattern =
                longArrayOf(0, 200, 100, 100, 100, 100)

            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET

            notificationManager.createNotificationChannel(notificationChannel)
        }

        if (notificationManager.getNotificationChannel(NotificationID.NORMAL.id) == null) {
            Log.d(TAG, "Create 一般推播 channel")
            val notificationChannel =
                NotificationChannel(NotificationID.NORMAL.id, "一般推播", NotificationManager.IMPORTANCE_LOW)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                longArrayOf(0, 200, 100, 100, 100, 100)
            // A null sound makes this channel silent. Together with IMPORTANCE_LOW, alerts posted
            // here make no sound and do not pop up.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        }
        // Both the VOICE and CRITICAL channels are built by CreateChannelID with the same high
        // importance, sound and vibration.
        if (notificationManager.getNotificationChannel(NotificationID.VOICE.id) == null) {
            CreateChannelID(context, NotificationID.VOICE.id, "語音通話")
        }

        if (notificationManager.getNotificationChannel(NotificationID.CRITICAL.id) == null) {
            CreateChannelID(context, NotificationID.CRITICAL.id, "緊急通知")
        }
    }

    fun refreshChannelViberation(context: Context, vibrations: LongArray){
        Log.d(TAG, "refreshChannelViberation")
        try {
            val notificationManager: NotificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Every channel this app owns is given the new pattern, including ones not named in
            // NotificationID.
            for (item in notificationManager.notificationChannels) {
                Log.d(TAG, "Channel ID = ${item.id.toString()}")

                // The channel is fetched again by id and then resubmitted. Once a channel exists,
                // the system may ignore changes to its vibration made this way.
                notificationManager.getNotificationChannel(item.id.toString())?.let {
                    it.vibrationPattern = vibrations
                    it.enableVibration(true)
                    notificationManager.createNotificationChannel(it)
                }
            }

            // This creates only the NotificationID channels that are still missing; channels that
            // already exist are left as they are.
            createChannel(context)
        }catch (ex: Exception) {
            Log.d(TAG, "RefreshChannel error = ${ex.message}")
        }
    }


    fun refreshChannel(context: Context){
        Log.d(TAG, "RefreshChannel")
        try {
            val notificationManager: NotificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            //先刪除所有的Channel
            for (item in notificationManager.notificationChannels) {
                Log.d(TAG, "Channel ID = ${item.id.toString()}")
                notificationManager.deleteNotificationChannel(item.id)
            }

            createChannel(context)
        }catch (ex: Exception) {
            Log.d(TAG, "RefreshChannel error = ${ex.message}")
        }
    }

    /**
     * Posts only when POST_NOTIFICATIONS is granted; otherwise it returns silently.
     */
    fun testalert(context: Context){
        val TEST_MSG_CHANNEL = "123"
        val DESCRIPTION = "test"


        val importance = NotificationManager.IMPORTANCE_HIGH
        val msgChannel = NotificationChannel(TEST_MSG_CHANNEL, DESCRIPTION, importance)

        //需系統 register，否則無法使用通知功能。註冊由 NotificationManager 負責
        val manager: NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(msgChannel)

        // 建構 Notification.Builder 物件
        val builder = NotificationCompat.Builder(context, TEST_MSG_CHANNEL)

        builder
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setTicker("ticker")
            .setContentTitle("testtitle")
            .setContentText("test_Text")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setSmallIcon(R.mipmap.p_icon)

        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {

            // The id is a random value from 0 to 999, so a later test alert may replace an earlier
            // one.
            val unique = (1000 * Math.random()).toInt()
            NotificationManagerCompat.from(context).notify(unique, builder.build())
        }
    }

    /**
     * Posts a notification at once on MESSAGE or NORMAL. channelId is accepted but not used to
     * pick the channel, and when intentClass is null, tapping the notification opens nothing.
     */
    fun alert(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
              channelId: String = "12345", intentClass:Class<T>? = null, method: String? = null, data:String?=null,
              sound:String?=null, tag: String?=null) {
        lateinit var notificationBuilder:NotificationCompat.Builder

        Log.d(TAG, "Alert Msg")

        val notificationManager: NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager


        // Only the exact string "silence" routes to the NORMAL channel, which is low importance
        // and has no sound. Any other value, including null, uses the MESSAGE channel.
        if(sound == "silence"){
            notificationBuilder = NotificationCompat.Builder(context, NotificationID.NORMAL.id)
        }else{
            notificationBuilder = NotificationCompat.Builder(context, NotificationID.MESSAGE.id)
        }

        // build() is called here only so the channel id can be logged; the builder is still
        // changed and built again below.
        Log.d(TAG, "notificationBuilder = ${notificationBuilder.build().channelId}")
        // getNotificationChannel returns null when the channel does not exist, so createChannel
        // must have run before alert, or this line throws.
        Log.d(TAG, "notificationManager vibrate = ${notificationManager.getNotificationChannel(notificationBuilder.build().channelId).vibrationPattern.size}")

        notificationBuilder.apply {
            setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.p_icon)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("Info")
        }



        intentClass?.let {
            val activityIntent = Intent(context, intentClass)
            method?.let {
                activityIntent.putExtra("method", method)
            }
            data?.let {
                activityIntent.putExtra("data", data)
            }
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The request code is uniqueCount, so notifications with different counts keep
            // separate PendingIntents rather than sharing one.
            val pendingIntentActivity = PendingIntent.getActivity(
                context,
                uniqueCount,
                activityIntent,
                FLAG_IMMUTABLE
            )
            notificationBuilder.setContentIntent(pendingIntentActivity)

        }

        // A null or empty tag posts by id alone, so it replaces only an earlier untagged
        // notification with the same uniqueCount.
        if(tag.isNullOrEmpty()){
            notificationManager.cancel(uniqueCount)
            notificationManager.notify(uniqueCount, notificationBuilder.build());
        }else{
            // activeNotifications and cancel can throw; a failure here is only logged, and then
            // this alert is not posted at all.
            try {
                // 先cancel 指定tag的notification
                val notifications = notificationManager.activeNotifications
                // Reuses the id of a notification already showing with this tag, so a repeat alert
                // for the same tag replaces it instead of stacking; uniqueCount is used only when
                // none is showing.
                val notification = notifications.firstOrNull { it.tag == tag }
                val notificationId = notification?.id ?: uniqueCount
                notificationManager.cancel(tag, notificationId)
                notificationManager.notify(tag, notificationId, notificationBuilder.build());
            }catch (ex: Exception){
                Log.d(TAG, "Notification Cancel Error = ${ex.message}")
            }
        }




    }

    /**
     * Posts a notification that has Yes and No actions when intentClass is given. If the channel
     * is missing, it is created with default importance. Any earlier notification with the same
     * uniqueCount is cancelled and replaced.
     */
    fun confirm(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
                channelId: String = "12345", intentClass:Class<T>? = null, method: String? = null, data:String?=null) {
        val CHANNEL_ID = channelId
        val notificationManager: NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // 如果channel不存在，就建立新的
        if(notificationManager.getNotificationChannel(CHANNEL_ID) == null){
            val channel = NotificationChannel(CHANNEL_ID, "com.miroto.eteam", NotificationManager.IMPORTANCE_DEFAULT)
            channel.apply {
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                // The pattern starts with a 100 ms wait, then alternates buzz and pause lengths.
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            }
            notificationManager.createNotificationChannel(channel)

        }
        var notificationBuilder:NotificationCompat.Builder = NotificationCompat.Builder(context, CHANNEL_ID)
        notificationBuilder.apply {
            setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.p_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("Info")
        }

        if(intentClass != null){
            val activityIntent = Intent(context, intentClass)
            if(method != null)
                activityIntent.putExtra("method", method)
            if(data != null)
                activityIntent.putExtra("data", data)
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntentActivity = PendingIntent.getActivity(
                context,
                uniqueCount,
                activityIntent,
                FLAG_IMMUTABLE
            )
            notificationBuilder.setContentIntent(pendingIntentActivity)

            val activityIntentYes = Intent(context, intentClass)
            if(method != null)
                activityIntentYes.putExtra("method", method)
            if(data != null)
                activityIntentYes.putExtra("data", data)
            activityIntentYes.putExtra("confirm", "Y")
            // distinct action so this PendingIntent is not merged with the content intent above
            activityIntentYes.action = "confirm"
            activityIntentYes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntentActivityYes = PendingIntent.getActivity(
                context,
                uniqueCount,
                activityIntentYes,
                FLAG_IMMUTABLE
            )

            val actionYes = NotificationCompat.Action.Builder(
                R.mipmap.ic_launcher,
                context.getString(R.string.YES),
                pendingIntentActivityYes).build()
            notificationBuilder.addAction(actionYes)

            // No goes to a broadcast receiver rather than the activity, so choosing No does not
            // open the app.
            val broadcastIntentNo = Intent(context, NotificationIntentReceiver::class.java)
            // The receiver gets the id this method posts under, so it can cancel this notification
            // when No is tapped.
            broadcastIntentNo.putExtra("notificationId", uniqueCount)
            val pendingIntentActivityNo = PendingIntent.getBroadcast(context, uniqueCount, broadcastIntentNo, FLAG_IMMUTABLE)

            val actionNo = NotificationCompat.Action.Builder(
                R.mipmap.ic_launcher,
                context.getString(R.string.NO),
                pendingIntentActivityNo).build()
            notificationBuilder.addAction(actionNo)
        }

        notificationManager.cancel(uniqueCount)
        notificationManager.notify(uniqueCount, notificationBuilder.build());
    }

    /**
     * Builds but does not post the notification; the caller must post it. setAutoCancel(false)
     * keeps it showing after a tap until it is cancelled.
     */
    fun criticalAlert(context: Context, uniqueCount: Int, title: String, body: String,
                      intentClass: Class<T>? = null, tag: String?=null): Notification {
        val CHANNEL_ID = NotificationID.CRITICAL.id
        val intent = Intent(context, CriticalActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Intent extra
        intent.putExtra("title", title) // String
        intent.putExtra("body", body) // String
        intent.putExtra("uniqueCount", uniqueCount)

        val acceptIntent =  Intent()
        // This implicit broadcast has no target component, so it reaches only receivers registered
        // for this action that can still receive it.
        acceptIntent.setAction("ACTION_CRITICAL_RECEIVER")
        acceptIntent.putExtra("uniqueCount", uniqueCount)
        acceptIntent.putExtra("action", "CONFIRM")
        // The request code is uniqueCount, so each critical alert keeps its own PendingIntent and
        // its own uniqueCount extra.
        val acceptPendingIntent = PendingIntent.getBroadcast(
            context,uniqueCount, acceptIntent,
            FLAG_IMMUTABLE)


        // This uses uniqueCount as well, so each alert opens with its own title, body and
        // uniqueCount.
        val pendingIntent = PendingIntent.getActivity(
            context,uniqueCount, intent,
            FLAG_IMMUTABLE
        )


        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.p_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL) // 代表這是與通話有關的通知
            .setAutoCancel(false)
            // Use a full-screen intent only for the highest-priority alerts where you have an associated activity that you would like to launch after the user interacts with the notification (such as an incoming call). On Android 11 and higher, the system UI launches the activity if the user is in an unlocked state while the notification appears in the form of a heads-up notification that includes Accept and Decline actions. When it appears in other scenarios, it displays as a notification in the notification shade, and the system UI launches the activity only after the user takes additional steps.
            .setFullScreenIntent(pendingIntent, true) // 設定此屬性後，在特定的情況下，會直接由系統呼叫全螢幕 Activity！例如：手機在密碼鎖與螢幕關閉狀態
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000))
            .setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.rintone))
            .addAction(R.color.text_green, "Answer", acceptPendingIntent)

        return builder.build()
    }

    /**
     * Builds an incoming-call notification on the VOICE channel. channelId, intentClass, ticker
     * and tag are accepted but not used.
     */
    fun Voip(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
             channelId: String, intentClass:Class<T>? = null, state: Serializable? = null, from: String? = null,
             voipinfo: String?=null, tag: String?=null): Notification {

        val activityIntent = Intent(context, SingleCallActivtiy::class.java)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activityIntent.putExtra("state", state)
        // The suffix lets SingleCallActivtiy tell a full-screen launch apart from the Answer
        // launch, which passes from unchanged. A null from gives the string "null_fullscreen".
        activityIntent.putExtra("from", from + "_fullscreen")
        activityIntent.putExtra("voipinfo", voipinfo)


        val declineintent =  Intent()
        declineintent.setAction("CANCEL")
        declineintent.putExtra("action", "decline")
        val declinepending =
            PendingIntent.getBroadcast(context, uniq(uniqueCount), declineintent, PendingIntent.FLAG_IMMUTABLE)



        val anwserintent = Intent(context, SingleCallActivtiy::class.java)
        anwserintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        anwserintent.putExtra("state", state)
        anwserintent.putExtra("from", from)
        anwserintent.putExtra("voipinfo", voipinfo)
        anwserintent.putExtra("action", "answer")

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the newest call
        // details win when request codes collide.
        val pendingIntent = PendingIntent.getActivity(context, uniq(uniqueCount), anwserintent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )



        val fullscreenintent = Intent(context, SingleCallActivtiy::class.java)
        fullscreenintent.flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

        fullscreenintent.putExtra("state", state)
        fullscreenintent.putExtra("from", from + "_full")
        fullscreenintent.putExtra("voipinfo", voipinfo)

        val fullscreenpendingIntent =
            PendingIntent.getActivity(context, uniq(uniqueCount), fullscreenintent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)



        val sound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.rintone)

        val builder = NotificationCompat.Builder(context, NotificationID.VOICE.id)
            .setSmallIcon(R.mipmap.p_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(
                NotificationCompat.PRIORITY_HIGH
            )
            .setCategory(
                NotificationCompat.CATEGORY_CALL
            ) // 代表這是與通話有關的通知
            .setAutoCancel(true)
            // Use a full-screen intent only for the highest-priority alerts where you have an associated activity that you would like to launch after the user interacts with the notification (such as an incoming call). On Android 11 and higher, the system UI launches the activity if the user is in an unlocked state while the notification appears in the form of a heads-up notification that includes Accept and Decline actions. When it appears in other scenarios, it displays as a notification in the notification shade, and the system UI launches the activity only after the user takes additional steps.
            .setFullScreenIntent(
                fullscreenpendingIntent,
                true
            ) // 設定此屬性後，在特定的情況下，會直接由系統呼叫全螢幕 Activity！例如：手機在密碼鎖與螢幕關閉狀態
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSound(sound)
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .addAction(R.color.text_red, "Decline", declinepending)
            .addAction(R.color.text_green, "Answer", pendingIntent)
        return builder.build()
    }

    /**
     * Uses the platform CallStyle, which needs API 31 or higher. All three PendingIntents use
     * uniqueCount as request code, so each call keeps its own PendingIntents and their extras.
     */
    fun Voip_12(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
             channelId: String, intentClass:Class<T>? = null, state: Serializable? = null, from: String? = null,
             voipinfo: String?=null, tag: String?=null): Notification {

        val content_intent = Intent(context, SingleCallActivtiy::class.java)
        content_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        content_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        content_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        content_intent.putExtra("state", state)
        content_intent.putExtra("from", from)
        content_intent.putExtra("voipinfo", voipinfo)
        content_intent.putExtra("action", "noanswer")


        val answerIntent = Intent()
        answerIntent.setAction("ANSWER")
        answerIntent.putExtra("state", state)
        answerIntent.putExtra("from", from)
        answerIntent.putExtra("voipinfo", voipinfo)
        answerIntent.putExtra("action", "answer")

        val declineintent =  Intent()
        declineintent.setAction("CANCEL")
        declineintent.putExtra("action", "decline")

        val answer_pendingIntent = PendingIntent.getBroadcast(
            context,
            uniqueCount,
            answerIntent,
            PendingIntent.FLAG_IMMUTABLE
        )



        val pendingIntent =
            PendingIntent.getActivity(context, uniqueCount, content_intent, PendingIntent.FLAG_IMMUTABLE)

        val declinepending =
            PendingIntent.getBroadcast(context, uniqueCount, declineintent, PendingIntent.FLAG_IMMUTABLE)

        // CallStyle shows this name as the caller, so body is used as the caller name rather than
        // as message text.
        val caller =
            Person.Builder()
                .setName(body)
                .setImportant(true)
                .build() // 來電者名稱

        val builder = Notification.Builder(context, NotificationID.VOICE.id)
            .setSmallIcon(R.mipmap.p_icon)
            .setContentIntent(pendingIntent) // user taps on the notification to launch the activity
            .setStyle(Notification.CallStyle.forIncomingCall(caller, declinepending, answer_pendingIntent))
        return builder.build()
    }

    /**
     * Like Voip, but Answer opens RTCActivity, which gets voipinfo under the extra "sipcall".
     */
    fun SIP(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
            channelId: String, intentClass:Class<T>? = null, state: Serializable? = null, from: String? = null,
            voipinfo: String?=null, tag: String?=null): Notification {

        val break_intent =  Intent()
        break_intent.setAction("CANCEL")
        break_intent.putExtra("action", "CANCEL")

        val answer_intent = Intent(context, RTCActivity::class.java)
        // CLEAR_TASK together with NEW_TASK finishes any existing task of RTCActivity before
        // answering, so going back does not return to an earlier screen.
        answer_intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        answer_intent.putExtra("state", state)
        answer_intent.putExtra("from", from)
        answer_intent.putExtra("sipcall", voipinfo)
        answer_intent.putExtra("action", "answer")

        val answerPendingIntent = PendingIntent.getActivity(context, uniq(uniqueCount), answer_intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val fullscreenintent = Intent(context, RTCActivity::class.java)
        fullscreenintent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION

        fullscreenintent.putExtra("state", state)
        fullscreenintent.putExtra("from", from + "_full")
        fullscreenintent.putExtra("sipcall", voipinfo)

        val fullscreenpendingIntent =
            PendingIntent.getActivity(context, uniq(uniqueCount), fullscreenintent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)


        val break_pending =
            PendingIntent.getBroadcast(context, uniq(uniqueCount), break_intent, PendingIntent.FLAG_IMMUTABLE)




        val sound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.rintone)

        val builder = NotificationCompat.Builder(context, NotificationID.VOICE.id)
            .setSmallIcon(R.mipmap.p_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL) // 代表這是與通話有關的通知
            .setAutoCancel(true)
            // Use a full-screen intent only for the highest-priority alerts where you have an associated activity that you would like to launch after the user interacts with the notification (such as an incoming call). On Android 11 and higher, the system UI launches the activity if the user is in an unlocked state while the notification appears in the form of a heads-up notification that includes Accept and Decline actions. When it appears in other scenarios, it displays as a notification in the notification shade, and the system UI launches the activity only after the user takes additional steps.
            .setFullScreenIntent(fullscreenpendingIntent, true) // 設定此屬性後，在特定的情況下，會直接由系統呼叫全螢幕 Activity！例如：手機在密碼鎖與螢幕關閉狀態
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSound(sound)
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))

            .addAction(R.color.text_red, "Decline", break_pending)
            .addAction(R.color.text_green, "Answer", answerPendingIntent)

        return builder.build()
    }

    /**
     * With the default null intentClass, the intents have no target component. callingIntent is
     * built but never used.
     */
    fun Call(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
             channelId: String, intentClass:Class<T>? = null, state: Serializable? = null, from: String? = null,
             voipinfo: String?=null, tag: String?=null): Notification {


        val callingIntent =
            intentClass?.let { Intent(context, it) } ?: Intent()

        val requestCode = uniq(uniqueCount)
        val fullscreenintent = intentClass?.let { Intent(context, it) } ?: Intent()
        fullscreenintent.flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

        fullscreenintent.putExtra("state", state)
        fullscreenintent.putExtra("from", from + "_full")
        fullscreenintent.putExtra("voipinfo", voipinfo)

        val fullscreenpendingIntent =
            PendingIntent.getActivity(context, requestCode, fullscreenintent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val sound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.rintone)

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.p_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL) // 代表這是與通話有關的通知
            .setAutoCancel(true)
            // Use a full-screen intent only for the highest-priority alerts where you have an associated activity that you would like to launch after the user interacts with the notification (such as an incoming call). On Android 11 and higher, the system UI launches the activity if the user is in an unlocked state while the notification appears in the form of a heads-up notification that includes Accept and Decline actions. When it appears in other scenarios, it displays as a notification in the notification shade, and the system UI launches the activity only after the user takes additional steps.
            .setFullScreenIntent(fullscreenpendingIntent, true) // 設定此屬性後，在特定的情況下，會直接由系統呼叫全螢幕 Activity！例如：手機在密碼鎖與螢幕關閉狀態
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSound(sound)


        return builder.build()
    }

    /**
     * Both extra keys carry voipinfo, so either VoIP or SIP activities can read it.
     */
    fun miss_voip(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
             channelId: String, intentClass:Class<T>? = null, state: Serializable? = null, from: String? = null,
                  voipinfo: String?=null, tag: String?=null):Notification{
        val answerRequestCode = uniq(uniqueCount)
        val answer_intent = intentClass?.let { Intent(context, it) } ?: Intent()
        answer_intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        answer_intent.putExtra("state", state)
        answer_intent.putExtra("from", from)
        answer_intent.putExtra("voipinfo", voipinfo)
        answer_intent.putExtra("sipcall", voipinfo)
        answer_intent.putExtra("action", "answer")

        val answerPendingIntent = PendingIntent.getActivity(context, answerRequestCode, answer_intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // This is drawn separately from answerRequestCode above, so the full-screen and answer
        // PendingIntents usually get different request codes even though both target intentClass.
        val fullscreenRequestCode = uniq(uniqueCount)
        val fullscreenintent = intentClass?.let { Intent(context, it) } ?: Intent()
        fullscreenintent.flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        fullscreenintent.putExtra("state", state)
        fullscreenintent.putExtra("from", from + "_full")
        fullscreenintent.putExtra("voipinfo", voipinfo)
        fullscreenintent.putExtra("sipcall", voipinfo)

        val fullscreenpendingIntent =
            PendingIntent.getActivity(context, fullscreenRequestCode, fullscreenintent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val sound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.rintone)

        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(R.mipmap.p_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL) // 代表這是與通話有關的通知
            .setAutoCancel(true)
            // Use a full-screen intent only for the highest-priority alerts where you have an associated activity that you would like to launch after the user interacts with the notification (such as an incoming call). On Android 11 and higher, the system UI launches the activity if the user is in an unlocked state while the notification appears in the form of a heads-up notification that includes Accept and Decline actions. When it appears in other scenarios, it displays as a notification in the notification shade, and the system UI launches the activity only after the user takes additional steps.
            .setFullScreenIntent(fullscreenpendingIntent, true) // 設定此屬性後，在特定的情況下，會直接由系統呼叫全螢幕 Activity！例如：手機在密碼鎖與螢幕關閉狀態
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSound(sound)
            .addAction(R.color.text_green, "Answer", answerPendingIntent)
        return builder.build()
    }

     /**
      * Posts on the low-importance NORMAL channel, so despite PRIORITY_HIGH it shows quietly.
      * setAutoCancel(false) keeps it until it is cancelled explicitly.
      */
     fun Calling(context: Context, uniqueCount: Int, title: String, body: String, ticker: String,
                 intentClass:Class<T>? = null, tag: String?=null): Notification{
         val pendingIntentActivity = PendingIntent.getActivity(
             context,
             0,
             intentClass?.let { Intent(context, it) } ?: Intent(),
             PendingIntent.FLAG_IMMUTABLE
         )


         val builder = NotificationCompat.Builder(context, NotificationID.NORMAL.id)
             .setSmallIcon(R.mipmap.call)
             .setContentTitle(title)
             .setContentText(body)
             .setPriority(NotificationCompat.PRIORITY_HIGH)
             .setCategory(NotificationCompat.CATEGORY_CALL) // 代表這是與通話有關的通知
             .setContentIntent(pendingIntentActivity)
             .setAutoCancel(false)
             .setColor(context.getColor(R.color.text_green))
             .setColorized(true)


         return builder.build()
     }

    /**
     * Each call draws a new number, so two calls return different request codes but for a chance
     * of one in two billion, whatever uniqueCount is. This keeps the PendingIntents of one
     * notification apart.
     */
    fun uniq(uniqueCount: Int): Int{
        // Scales a random fraction in [0, 1) by Int.MAX_VALUE and truncates, so the result lies in
        // 0 until Int.MAX_VALUE; uniqueCount does not narrow it.
        val ran = (Int.MAX_VALUE * Math.random()).toInt()
        Log.d(TAG, "uniq = $ran")
        return ran
    }

    /**
     * Replaces any channel settings created before this, but once a channel exists, the system
     * keeps the user-visible sound and vibration.
     */
    fun CreateChannelID(context: Context, ChannelID:String, descriptionText:String) {
        Log.d(TAG, "CreateChannelID = $ChannelID")
        val soundUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.alarm)
        val mChannel = NotificationChannel(ChannelID, descriptionText, NotificationManager.IMPORTANCE_HIGH)
        mChannel.description = descriptionText
        mChannel.lockscreenVisibility =
            android.app.Notification.VISIBILITY_SECRET
        mChannel.enableVibration(true)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .build()

        // The voice-communication usage routes the channel sound as call audio rather than as a
        // regular notification.
        mChannel.setSound(soundUri, audioAttributes)
        mChannel.description = descriptionText
        mChannel.importance = NotificationManager.IMPORTANCE_HIGH
        mChannel.setShowBadge(true)

        mChannel.vibrationPattern = longArrayOf(0, 100, 200, 100, 100)
        val notificationManager: NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(mChannel)
    }

    fun recycleByTag(tag: String?, context: Context){
        try {
            val notificationManager: NotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // 先cancel 指定tag的notification
            val notifications = notificationManager.activeNotifications
            // first throws NoSuchElementException when no active notification carries this tag,
            // and the catch turns that into a printed stack trace, so an unknown or null tag
            // leaves every notification in place.
            val notification = notifications.first { it.tag == tag }
            val notificationId = notification.id
            notificationManager.cancel(tag, notificationId)
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Removes every notification this app has posted, including ongoing call notifications.
     */
    fun CancelAll(context: Context){
        val mNotificationManager : NotificationManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancelAll()
    }

    /**
     * The ids are what the system stores channels under. Changing one leaves the old channel in
     * place and creates a new one on the next createChannel call.
     */
    enum class NotificationID(val id:String){
        // 訊息推播
        MESSAGE("m_20241128"),
        // 一般通知
        NORMAL("n_20241128"),
        // 語音通話
        VOICE("v_20241128"),
        // 緊急通知
        CRITICAL("c_20241128")
    }

}
