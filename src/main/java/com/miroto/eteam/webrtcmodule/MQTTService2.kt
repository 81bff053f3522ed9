package com.miroto.eteam.webrtcmodule

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log

import com.miroto.eteam.service.CallService
import com.miroto.eteam.ui.activity.SingleCallActivtiy

import info.mqtt.android.service.Ack
import info.mqtt.android.service.MqttAndroidClient

import java.nio.charset.StandardCharsets
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlin.text.Charsets

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONException
import org.json.JSONObject

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.util.AppConfig

class MQTTService2() : Service() {
    val ConnectState: String = "ConnectState"
    val PublicMessage: String = "PublicMessage"
    val ReceivedMessage: String = "ReceivedMessage"
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object{
        const val ACTION_STRING_ANSWER_CALL = "ANSWER"
        const val ACTION_STRING_CANCEL_CALL = "CANCEL"
        const val ACTION_STRING_SERVICE = "MQTTSERVICE"
        const val TAG = "MQTTService2"
    }
    var logtext = ""
    var enableLog: Boolean? = null

    override fun onDestroy() {
        Log.d(TAG, "MQTTService2 destroy")
        unregisterReceiver(cancelbroadcastReceiver)
        unregisterReceiver(answerbroadcastReceiver)
        WriteLogToServer()
        disconnectClient()
        stopService(Intent(this, CallService::class.java))
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG,"MQTTService2 onStartCommand")
        Logd("show_incoming_call", true)
        object : Thread() {
            override fun run() {
                try {
                    if (null != cancelbroadcastReceiver) {
                        val filter = IntentFilter(ACTION_STRING_CANCEL_CALL)
                        registerReceiver(cancelbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    }
                    if (null != answerbroadcastReceiver) {
                        val filter = IntentFilter(ACTION_STRING_ANSWER_CALL)
                        registerReceiver(answerbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    }
                    initMqttPattern(RtcTO(intent?.extras?.getString("rtcTO")))

                    isCaller = intent?.extras?.getBoolean("isCaller")

                    var id_radomString = ""
                    id_radomString += ENGLISHNUM[((Math.random() * 100) % ENGLISHNUM.length).toInt()]
                    id_radomString += ENGLISHNUM[((Math.random() * 100) % ENGLISHNUM.length).toInt()]
                    id_radomString += ENGLISHNUM[((Math.random() * 100) % ENGLISHNUM.length).toInt()]
                    id_radomString += ENGLISHNUM[((Math.random() * 100) % ENGLISHNUM.length).toInt()]

                    clientId =
                        intent?.extras?.getString("empid")+"_mav-" + AppConfig.getAppVersion().replace(".","") + "-x-" + id_radomString+"#"+System.currentTimeMillis()
                    AppConfig.setVoip_mqtt_url(AppConfig.getServerHelper()!!.voipBorker)
                    serverUri = AppConfig.getVoip_mqtt_url()
                    Log.d(TAG, "client ID = " + clientId)
                    mqttAndroidClient = MqttAndroidClient(applicationContext, serverUri.toString(), clientId.toString(), Ack.AUTO_ACK);
                    mqttAndroidClient?.let {
                        it.setCallback(MqttServiceCallback(this@MQTTService2))
                        val mqttConnectOptions = MqttConnectOptions()
                        mqttConnectOptions.mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
                        mqttConnectOptions.isAutomaticReconnect = true
                        mqttConnectOptions.isCleanSession = true
                        mqttConnectOptions.connectionTimeout = 240
                        mqttConnectOptions.keepAliveInterval = 60
                        if (isCaller!!) {
                            mqttConnectOptions.setWill(
                                "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/MQTTLastWill",
                                payload.toString().toByteArray(), 1, false)
                        } else {
                            mqttConnectOptions.setWill(
                                "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/MQTTLastWill",
                                payload.toString().toByteArray(), 1, false)
                        }
                        try {
                            ConnectState(MQTTCallback.STATE.connecting)
                            it.connect(mqttConnectOptions, null, ConnectActionListener(this@MQTTService2));
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d(TAG,"MQTTService2 Start error = "+e.message)
                }
                super.run()
            }
        }.start()
        return super.onStartCommand(intent, flags, startId)
    }

    var mqttAndroidClient: MqttAndroidClient? = null
    var clientId:String? = null
    var serverUri:String? = null

    var currentSessionId:String? = null
    var currentChatId:String? = null
    var currentCallerId:String? = null
    var currentCalleeId:String? = null
    var isCaller:Boolean? = null
    var payload = JSONObject()

    fun publishMessage(topic : String, msg : String, qos : Int, retain : Boolean?){
        try{
            val message = MqttMessage()
            message.payload = msg.toByteArray(Charsets.UTF_8)
            message.qos = qos
            message.isRetained = retain!!
            if (null != this.mqttAndroidClient) {
                this.mqttAndroidClient?.publish(topic, message)
                addToHistory("topic = $topic" + "\nmsg = $msg" +"\nMessage Published")
                PublicMessage(true, topic, msg)
                if (!(this.mqttAndroidClient?.isConnected!!)) {
                    addToHistory(mqttAndroidClient?.bufferedMessageCount.toString() + " messages in buffer.");
                }
            }
        }catch (e:Exception){
            PublicMessage(false,topic, e.message!!)
            System.err.println("Error Publishing: " + e.message)
            e.printStackTrace()
        }
    }

    fun publishMessage(topic : String, msg : String, qos : Int, retain : Boolean?, isPublicCallBack:Boolean?){
        try{
            val message = MqttMessage()
            message.payload = msg.toByteArray(Charsets.UTF_8)
            message.qos = qos
            message.isRetained = retain!!
            if (null != this.mqttAndroidClient) {
                this.mqttAndroidClient?.publish(topic, message)
                addToHistory("topic = $topic" + "\nmsg = $msg" +"\nMessage Published")
                if(isPublicCallBack!!) PublicMessage(true, topic, msg)
                if (!(this.mqttAndroidClient?.isConnected!!)) {
                    addToHistory(mqttAndroidClient?.bufferedMessageCount.toString() + " messages in buffer.");
                }
            }
        }catch (e:Exception){
            PublicMessage(false,topic, e.message!!)
            System.err.println("Error Publishing: " + e.message!!)
            e.printStackTrace()
        }
    }

    fun subscribeCallerData() {
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/Caller/#"
        try {
            if (null != mqttAndroidClient) {
                mqttAndroidClient?.subscribe(topic, 1, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        addToHistory("$topic Subscribed!")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                        addToHistory("Failed to subscribe")
                    }
                })
                mqttAndroidClient?.subscribe(topic, 1) { topic, message ->
                    Log.d(TAG, "Message: $topic : ${String(message.payload, StandardCharsets.UTF_8)}");
                    ReceivedMessage(topic, String(message.payload, StandardCharsets.UTF_8))
                }
            }
        } catch (e: Exception) {
            System.err.println("Exception whilst subscribing")
            e.printStackTrace()
        }
    }

    fun subscribeCalleeData() {
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/Callee/#"
        try {
            if (null != mqttAndroidClient) {
                mqttAndroidClient?.subscribe(topic, 1, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        addToHistory("$topic Subscribed!")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                        addToHistory("Failed to subscribe")
                    }
                })
                mqttAndroidClient?.subscribe(topic, 1) { topic, message ->
                    Log.d(TAG, "Message: $topic : ${String(message.payload, StandardCharsets.UTF_8)}")
                    ReceivedMessage(topic, String(message.payload, StandardCharsets.UTF_8))
                }
            }
        } catch (e: Exception) {
            System.err.println("Exception whilst subscribing")
            e.printStackTrace()
        }
    }

    fun subscribeCalleeDeclineHangUpAnswer() {
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/#"
        try {
            if (null != mqttAndroidClient) {
                mqttAndroidClient?.subscribe(topic, 1, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        addToHistory("$topic Subscribed!")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                        addToHistory("Failed to subscribe")
                    }
                })
                mqttAndroidClient?.subscribe(topic, 1) { topic, message ->
                    if (topic.contains("Decline") || topic.contains("HangUp") || topic.contains("Answer") || topic.contains("ontalking") ) {
                        Log.d(TAG, "Message: $topic : ${String(message.payload, StandardCharsets.UTF_8)}");
                        ReceivedMessage(topic, String(message.payload, StandardCharsets.UTF_8))
                    }
                }
            }
        } catch (e: Exception) {
            System.err.println("Exception whilst subscribing")
            e.printStackTrace()
        }
    }

    fun subscribeLastWill() {
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/+/MQTTLastWill"
        try {
            if (null != mqttAndroidClient) {
                mqttAndroidClient?.subscribe(topic, 1, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        addToHistory("$topic Subscribed!")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                        addToHistory("Failed to subscribe")
                    }
                })
                mqttAndroidClient?.subscribe(topic, 1) { topic, message ->
                    Log.d(TAG, "Message: $topic : ${String(message.payload, StandardCharsets.UTF_8)}");
                    ReceivedMessage(topic, String(message.payload, StandardCharsets.UTF_8))
                }
            }
        } catch (e: Exception) {
            System.err.println("Exception whilst subscribing")
            e.printStackTrace()
        }
    }

    private fun publishCallerICE(ice:String, count:Int){
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/ICE/"+count
        publishMessage(topic,ice,1,false)
    }

    private fun publishCalleeICE(ice:String, count:Int){
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/ICE/"+count
        publishMessage(topic,ice,1,false)
    }

     fun publicCalleeConnect(){
        isCaller = false
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/Connect"
        publishMessage(topic,currentCalleeId!!,1,true)
    }

    fun publishCalleeDecline(){
        val topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/Decline"
        publishMessage(topic,currentCalleeId!!,1,true)
    }

    fun disconnectClient(){
        Log.d(TAG,"disconnectClient")
        if(mqttAndroidClient != null){
            try {
                if(mqttAndroidClient!!.isConnected) {
                    mqttAndroidClient!!.unregisterResources()
                    Thread.sleep(50)
                    mqttAndroidClient!!.disconnect()
                    ConnectState(MQTTCallback.STATE.disconnect)
                    mqttAndroidClient!!.setCallback(DisconnectCallback())
                }
                mqttAndroidClient= null
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(JSONException::class)
    fun initMqttPattern(to:RtcTO) {
        rtcTO = to
        currentSessionId = to.CallSessionId
        currentChatId = to.ChatId
        currentCallerId = to.Caller
        currentCalleeId = to.Callee

        payload.put("deviceType", "ea")
        payload.put("uuid", AppConfig.getUid())
    }

    fun addToHistory(msg: String) {
        Log.d(TAG, msg)
    }

    fun Logd(msg:String, needrecord:Boolean) {
        Log.d(TAG, msg )
        if(needrecord) {
            var time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            logtext += "$time / $msg\n"
        }
    }

    var isMQTTConnected = false
    var isDecline = false
    var iceCount: Int = 0
    var rtcTO: RtcTO? = null

    fun ConnectState(state: MQTTCallback.STATE) {
        if (state == MQTTCallback.STATE.conneted) {
            Logd("mqtt connected", true)
            publicCalleeConnect()
            subscribeCallerData()
            subscribeCalleeDeclineHangUpAnswer()
            isMQTTConnected = true
            if (isDecline) {
                publishCalleeDecline()
                stopSelf()
            }
        }
    }

    fun ReceivedMessage(topic:String, msg:String) {
            Log.d(TAG, "received top = $topic")
            if (topic.contains("Cancel")) {
                Logd("received_caller_cancel",true)
                var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel((currentSessionId!!.toLong() % 1000000).toInt())
                stopSelf()
            }

            if (topic.contains("Decline")) {
                Logd("received_other_callee_decline",false)
                var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel((currentSessionId!!.toLong() % 1000000).toInt())
                stopSelf()
            }

            if (topic.contains("Answer")) {
                Logd("received_other_callee_Answer", false)
                var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel((currentSessionId!!.toLong() % 1000000).toInt())
                stopSelf()
            }
    }

    fun SendBroadcast(key : String, value : String){
        var intent = Intent()
        intent.action = ACTION_STRING_SERVICE
        intent.putExtra(key,value)
        intent.setPackage(this.packageName)
        this.sendBroadcast(intent)
    }

    // No-op
    fun PublicMessage(flag: Boolean, topic: String, msg: String) {
    }

    var cancelbroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (intent!!.getExtras()!!.containsKey("action") ) {
                    Log.d(TAG,"MQTTService2 Receive action msg = "+intent.extras!!.getString("action"))
                    if (intent.extras!!.getString("action") == "decline"){
                        isDecline = true
                        if (isMQTTConnected) {
                            publishCalleeDecline()
                            Logd("send_decline", true)
                        }

                        var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        try {
                            notificationManager.cancel((currentSessionId!!.toLong() % 1000000).toInt())
                            Log.d(TAG,"Notification cancel id = "+(currentSessionId!!.toLong() % 1000000).toInt())
                            AppConfig.set_Call(false)
                        }catch (e:Exception){
                            Log.d(TAG,"Broadcast Receiver cancel fail : "+ e.message)
                        }
                    }
                    stopSelf()
                }
            }catch (e:Exception){
                Log.d(TAG,"Broadcast receiver error = "+e.message)
            }
        }
    }

    val ENGLISHNUM:String = "abcdefghijkl0987654321mnopqrstvuwxyz"

    var answerbroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (intent!!.getExtras()!!.containsKey("action") ) {
                    Log.d(TAG,"MQTTService2 Receive action msg = "+intent.extras!!.getString("action"))
                    if (intent.extras!!.getString("action") == "answer"){
                        var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        try {
                            notificationManager.cancel((currentSessionId!!.toLong() % 1000000).toInt())
                            Log.d(TAG,"Notification cancel id = "+(currentSessionId!!.toLong() % 1000000).toInt())
                        }catch (e:Exception){
                            Log.d(TAG,"Broadcast Receiver cancel fail : "+ e.message)
                        }
                        //开启界面
                        Log.d(TAG, " "+context)
                        val activityIntent = Intent(Intent.ACTION_MAIN, null)
                        activityIntent.setClass(context!!,SingleCallActivtiy::class.java)
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activityIntent.putExtras(intent)
                        val args = activityIntent.extras
                        for (key in args!!.keySet()) {
                            Log.d(TAG,"answer extras key = "+key+" \nvalue = "+activityIntent.extras!!.get(key))
                        }
                        Log.d(TAG,"startActivity")
                        this@MQTTService2.startActivity(activityIntent)
                    }
                    Log.d(TAG,"stopSelf")
                    stopSelf()
                }
            }catch (e:Exception){
                Log.d(TAG,"Broadcast receiver error = "+e.message)
            }
        }
    }

    fun WriteLogToServer() {
        var log =
            "[Voip Call Log]\npc:\nice:\nconn:\n" + logtext
        try {
            CoreBLL.WriteLog(log,rtcTO!!) { success, errmsg ->
                if (success) Logd("Write Log success",false)
                else Logd("Write Log Error : $errmsg",false)
            }
        } catch (e:Exception) {
            Log.d(TAG,"WriteLogToServer error = "+e.message)
        }
    }
}
