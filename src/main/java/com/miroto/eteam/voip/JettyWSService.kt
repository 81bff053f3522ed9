/*
 * Runs an Android service that opens a Jetty WebSocket to a Janus gateway and drives one SIP call
 * through its sip plugin. onStartCommand reads the call from the start intent, starts
 * initWebSocket on a background thread and registers a receiver that turns local broadcasts
 * (answer, hangup, decline, ICE, SDP) into Janus messages. Socket replies move through a fixed
 * chain: "create" returns the session id, "attach" returns the handle id, then "register" is sent,
 * and a "registered" event sets isRegistered. Most send methods called before that point store a
 * flag or SDP, which the registered handler replays. All writes go through the synchronized
 * SendWSString, and a hangup, other_accept or other_decline reply stops the service; onDestroy
 * then closes the socket and stops SipService.
 */
package com.miroto.eteam.voip

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log

import com.miroto.eteam.util.SecurityHelper

import java.net.URI
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Future

import org.eclipse.jetty.websocket.api.Session
import org.eclipse.jetty.websocket.api.WriteCallback
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest
import org.eclipse.jetty.websocket.client.WebSocketClient
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.ServerHelper

class JettyWSService : Service() {
    /**
     * Janus session id taken from the reply to the "create" request. It stays 0 until that reply
     * arrives, so any message built earlier carries 0.
     */
    var sessionID: Long = 0
    /**
     * Plugin handle id taken from the reply to "attach". Like sessionID, it is 0 until that reply
     * is handled.
     */
    var handleID: Long = 0
    /**
     * Assigned only after the connect future completes in initWebSocket. While it is null, the
     * `!!` uses in sendIceCandidate and SendWSString throw.
     */
    var wssession: Session? = null
    var wsclient: WebSocketClient? = null
    /**
     * Read when the service object is constructed, so AppConfig.serverHelper must already be set
     * at that point or the `!!` throws.
     */
    val uri_path = AppConfig.serverHelper!!.jenusUrl
    var JettyWSBrocastReceiver: BroadcastReceiver? = null
    /**
     * A single Intent reused by sendBroadcast. Its extras pile up across calls, so each broadcast
     * carries every key sent so far, each with its latest value.
     */
    var wsBraodcast: Intent? = null
    val TAG = "JettyWSService"
    var isCreated = false
    var sipcall: SipTO? = null
    /**
     * Random ids compared against the "transaction" field of replies to tell the create reply from
     * the attach reply. register_transaction is stored but not compared anywhere here.
     */
    var request_transaction = ""
    var attach_transaction = ""
    var register_transaction = ""
    /**
     * Grows with every Logd call whose needrecord is true. It is only ever appended to in this
     * class.
     */
    var log = ""
    /**
     * Event names from plugin replies, each followed by "=>", for example
     * "registered=>incomingcall=>".
     */
    var sipEvent = ""
    /**
     * Set to "SIPService" when the start intent says so. initWebSocket then skips the create
     * request and treats the handle as already registered.
     */
    var from = ""
    /**
     * Gate for sendAnswer, sendHangUp, sendAnswerSDP and sendOfferSDP. They send only once this is
     * true and the socket is open.
     */
    var isRegistered = false
    /**
     * Pending actions recorded by the send methods when they cannot send yet. The "registered"
     * handler replays them, and nothing here clears them afterwards.
     */
    var isAnswer = false
    var isHanup = false
    var answerSDP: SessionDescription? = null
    var offerSDP: SessionDescription? = null
    var isDecline = false

    override fun onCreate() {
        Logd("JettyWSService onCreate",true)
        super.onCreate()
        isCreated = true
    }
    /**
     * Handles each start: records the caller, builds the SipTO, starts the connection and
     * registers the receiver once. Any exception in this block is swallowed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logd("JettyWSService onStartCommand",true)
        try {
            if (intent !=null){
                // If "from" holds some other value, no branch matches and from keeps whatever it
                // held before.
                if (intent.hasExtra("from")){
                    when(intent.extras!!.getString("from")){
                        "SIPService"->{
                            from = "SIPService"
                        }
                    }
                } else from = ""
                if (intent.hasExtra("sipcall")) {
                    try {
                        // If building the SipTO or starting the connection throws, the error is
                        // logged and the receiver below is still registered.
                        sipcall = SipTO("${intent!!.extras!!.getString("sipcall")}")
                        initWebSocket(sipcall!!)
                    } catch (e: Exception) {
                        Logd("Sipcall err = ${e.message}",true)
                    }
                    // The receiver is created only once. A later start that carries "sipcall"
                    // still calls initWebSocket, which skips connecting when wssession already
                    // exists.
                    if (JettyWSBrocastReceiver==null){
                        JettyWSBrocastReceiver = object :BroadcastReceiver(){
                            override fun onReceive(context: Context?, intent: Intent?) {
                                Log.d(TAG, "JettyWSBrocastReceiver received broadcast")
                                try {
                                    if (intent!=null){
                                        // The event name is lower-cased before matching, so
                                        // "SendAnswer" and "sendanswer" both reach sendAnswer.
                                        if (intent.extras!!.containsKey("event")){
                                            val event = intent.extras!!.getString("event")!!.lowercase()
                                            Logd("JettyWSBrocastReceiver event = $event",true)
                                            when(event){
                                                "sendanswer"->{
                                                    sendAnswer()
                                                }
                                                "sendhangup"->{
                                                    sendHangUp()
                                                }
                                                "sendicecandidate"->{

                                                    // A candidate is sent only when all three extras are
                                                    // present. Otherwise the event is dropped without a
                                                    // log.
                                                    if (intent.extras!!.containsKey("candidate")&&intent.extras!!.containsKey("sdpMid")&&intent.extras!!.containsKey("sdpMLineIndex")){
                                                        val candidate = IceCandidate(intent.extras!!.getString("sdpMid"),intent.extras!!.getInt("sdpMLineIndex"),intent.extras!!.getString("candidate"))
                                                        sendIceCandidate(candidate)
                                                    }
                                                }
                                                "senddecline"->{
                                                    sendDecline()
                                                }
                                                "sendanswersdp"->{
                                                    // The "desc" string is wrapped as an ANSWER
                                                    // description. The sendoffersdp branch below wraps
                                                    // it as an OFFER in the same way.
                                                    if (intent.extras!!.containsKey("desc")){
                                                        val descs = intent.extras!!.getString("desc")
                                                        val desc = SessionDescription(SessionDescription.Type.ANSWER,descs)
                                                        sendAnswerSDP(desc)
                                                    }
                                                }
                                                "sendoffersdp"->{
                                                    if (intent.extras!!.containsKey("desc")){
                                                        val descs = intent.extras!!.getString("desc")
                                                        val desc = SessionDescription(SessionDescription.Type.OFFER,descs)
                                                        sendOfferSDP(desc)
                                                    }
                                                }
                                                "StopService"->{
                                                }
                                            }
                                        }
                                    } else {
                                        Logd("JettyWSBrocastReceiver intent = null",true)
                                    }
                                } catch (e: Exception) {
                                    Log.d(TAG, "JettyWSBrocastReceiver err = ${e.message}")
                                }
                            }
                        }
                        // The filter uses the same action that sendBroadcast uses, so this
                        // service's own result broadcasts also reach this receiver. They are
                        // ignored there unless they carry an "event" extra.
                        registerReceiver(JettyWSBrocastReceiver, IntentFilter("com.miroto.eteam.jettywsservice"), RECEIVER_NOT_EXPORTED)
                        Logd("JettyWSBrocastReceiver register",false)
                    }
                }
            }
        } catch (e:Exception){
        }
        // Returns whatever start mode the base Service class gives.
        return super.onStartCommand(intent, flags, startId)
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    /**
     * Tears down in order: receiver, WebSocket session, client, then SipService. If any step
     * throws, the later steps are skipped, but super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (JettyWSBrocastReceiver!=null){
                unregisterReceiver(JettyWSBrocastReceiver)
                Logd("unregister JettyWSBrocastRec",true)
            }
            if (wssession!=null){
                wssession!!.disconnect()
                wssession!!.close()
                wssession = null
            }
            wsclient?.stop()
            stopService(Intent(this,SipService::class.java))
            Logd("JettyWSService stop",true)
        }catch (e:Exception){
            Logd("JettyWSService destory err = ${e.message}",true)
        }
        super.onDestroy()
    }

    /**
     * Runs on a new thread because future.get() below blocks until the WebSocket handshake ends.
     */
    fun initWebSocket(sipcall: SipTO) {
        object : Thread() {
            override fun run() {
                try {
                    Log.d(TAG, "Appconfig.empid = ${AppConfig.getEmpTO()}")
                    try {
                        // Reloads the employee record from the "login" preference. If it cannot be
                        // parsed, the error is logged, AppConfig keeps its earlier values and
                        // setUid is skipped.
                        val empTO = EmpTO(JSONObject(getSharedPreferences("login", MODE_PRIVATE).getString("login","")))
                        if (empTO.empid != null) {
                            AppConfig.setEmpTO(empTO)
                        }
                        AppConfig.setUid(CoreBLL.getUid(contentResolver))
                    }catch (e:Exception){
                        Log.d(TAG, "init Appconfig.empTO err = ${e.message}")
                    }
                    Log.d(TAG, "init jetty")
                    Log.d(TAG, "wssession = $wssession")
                    // Connects only when there is no session yet. A repeat call reuses the
                    // existing session and goes straight to the create/registered step.
                    if (wssession == null) {
                        val client = WebSocketClient()
                        wsclient = client
                        client.start()
                        // An anonymous EventEndPoint. Each override calls super first, then adds
                        // broadcasts, logging and the Janus reply handling.
                        val socket = object : EventEndPoint() {
                            override fun onWebSocketConnect(sess: Session?) {
                                super.onWebSocketConnect(sess)
                                if (sess!!.isOpen){
                                    // "ws_open" may be broadcast twice for one connection: once
                                    // here and once after connect returns below.
                                    sendBroadcast("ws_open","open")
                                    Logd("jettyws onOpen",true)
                                }
                            }

                            override fun onWebSocketClose(statusCode: Int, reason: String?) {
                                Logd("Jetty onWebSocketClose : $reason",true)
                                super.onWebSocketClose(statusCode, reason)
                            }

                            override fun onWebSocketText(message: String) {
                                super.onWebSocketText(message)
                                Log.d(TAG, "ws msg = $message")
                                try {
                                    val res = JSONObject(message)
                                    // Every incoming frame is first rebroadcast whole under
                                    // "result", before it is matched.
                                    sendBroadcast("result", "$res")
                                    when (res.getString("janus")?:return) {
                                        "success" -> {
                                            // The reply to create carries the session id in
                                            // data.id. Attach is then sent from a new thread
                                            // instead of the socket's callback thread.
                                            if (res.getString("transaction") == request_transaction) {
                                                //取得sessionID
                                                sessionID = res.getJSONObject("data").getLong("id")
                                                AppConfig.setSessionID(sessionID)
                                                Logd("Janus get Session ID success. = $sessionID",true)
                                                //attach
                                                if (wssession != null) {
                                                    object : Thread() {
                                                        override fun run() {
                                                            SendWSString(attach(sessionID).toString())
                                                            super.run()
                                                        }
                                                    }.start()
                                                }
                                            }
                                            // The reply to attach carries the handle id. Register
                                            // needs both ids and a non-null EmpTO with an empid,
                                            // or the `!!` throws inside that thread.
                                            if (res.getString("transaction") == attach_transaction) {
                                                handleID = res.getJSONObject("data").getLong("id")
                                                AppConfig.setHandleID(handleID)
                                                Logd("Janus get Handle ID success. = $handleID",true)

                                                if (wssession != null) {
                                                    object : Thread() {
                                                        override fun run() {
                                                            SendWSString(register(AppConfig.getEmpTO()!!.empid!!).toString())
                                                            super.run()
                                                        }
                                                    }.start()
                                                }
                                                // Broadcast as soon as the handle id is known,
                                                // before the registration has been confirmed.
                                                sendBroadcast("call","caller_call")
                                            }
                                        }
                                        "hangup"->{
                                            // A top-level hangup reply ends the service, which
                                            // runs onDestroy teardown.
                                            stopSelf()
                                        }
                                        "message"->{
                                            if (res.has("body")){
                                                val data = res.getJSONObject("body")
                                                if (data.has("request")) {
                                                    when (data.getString("request")) {
                                                        "other_accept"->{
                                                            Logd("SIP Other Accept",true)
                                                            stopSelf()
                                                        }
                                                        "other_decline"->{
                                                            Logd("SIP Other Decline",true)
                                                            stopSelf()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        "event" -> {
                                            if (res.has("plugindata")){
                                                val data = res.getJSONObject("plugindata")
                                                sipEvent += data.getJSONObject("data").getJSONObject("result").getString("event")+"=>"
                                                // Reads data.result.event from plugindata. A reply
                                                // without that path throws JSONException, which the
                                                // catch below logs.
                                                when (data.getJSONObject("data").getJSONObject("result").getString("event")?:return){
                                                    "registered"->{
                                                        Logd("janus registered",true)
                                                        isRegistered = true
                                                        if (isAnswer){
                                                            sendAnswer()
                                                        }
                                                        if (answerSDP!=null){
                                                            sendAnswerSDP(answerSDP!!)
                                                        }
                                                        if (isHanup){
                                                            sendHangUp()
                                                        }
                                                        if (isDecline){
                                                            sendDecline()
                                                        }
                                                        if (offerSDP!=null){
                                                            sendOfferSDP(offerSDP!!)
                                                        }
                                                    }
                                                    "incomingcall"->{
                                                        Log.d(TAG, "janus  incomingcall")
                                                    }
                                                    "accepted"->{
                                                        Log.d(TAG, "janus accepted")
                                                    }
                                                    "ringing"->{
                                                        Log.d(TAG, "janus ringing")
                                                    }
                                                    "hangup"->{
                                                        val result = data.getJSONObject("data").getJSONObject("result")
                                                        stopSelf()
                                                    }
                                                    "proceeding"->{
                                                    }
                                                }
                                            }
                                            Logd("SIP Event = $sipEvent",false)
                                        }//登入是否成功, 接電話, 掛電話
                                    }
                                } catch (e: Exception) {
                                    Log.d(TAG, "onMsg error = ${e.message}")
                                }
                            }
                        }
                        // The handshake carries the janus-protocol subprotocol, the user's bearer
                        // token, and x-custom-name holding SecurityHelper's base64Encode of
                        // "uid,empid,CallSessionId".
                        val request = ClientUpgradeRequest()
                        request.setHeader("Sec-WebSocket-Protocol", "janus-protocol")
                        request.setHeader("Authorization","Bearer ${AppConfig.getEmpTO()!!.apiToken}")
                        request.setHeader("x-custom-name","${SecurityHelper().base64Encode("${AppConfig.getUid()},${AppConfig.getEmpTO()!!.empid},${sipcall.CallSessionId}")}")
                        Log.d(TAG, "jettyws.connect")
                        try {
                            // The query t is 5 random characters followed by characters 4–5 of
                            // empid. For example, empid "AB123456" gives t=k3x9a34. An empid
                            // shorter than 6 characters throws here, and wssession stays null.
                            val uri = URI.create("${uri_path}?t=${getRandomString(5)}${AppConfig.getEmpTO()!!.empid!!.substring(4, 6)}")
                            Logd("$uri",true)
                            val future: Future<Session> = client.connect(socket, uri, request)
                            // Blocks until the handshake finishes. If it fails, the error is
                            // logged and wssession stays null.
                            wssession = future.get()
                        } catch (e: Exception) {
                            Log.d(TAG, " ws connect error = ${e.message}")
                        }
                    }
                    Logd("initWebSocket from = $from",true)
                    // When started from SIPService, no create request is sent, so the
                    // session/attach/register chain does not run. The send methods are unblocked
                    // right away.
                    if (from == "SIPService"){
                        isRegistered = true
                    } else {
                        object : Thread() {
                            override fun run() {
                                SendWSString(request().toString())
                                super.run()
                            }
                        }.start()
                    }
                    // If connecting failed, wssession is null and the `!!` throws. The outer catch
                    // logs it.
                    if (wssession!!.isOpen){
                        sendBroadcast("ws_open","open")
                        Logd("jettyws onOpen",true)
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "jetty error = ${e.message}")
                }
                super.run()
            }
        }.start()
    }

    /**
     * Stores and broadcasts a new create transaction id before returning. It must be stored before
     * the reply arrives, or the success branch will not recognise it.
     */
    fun request(): JSONObject {
        val request = JSONObject()
        request_transaction = getRandomString(12)
        sendBroadcast("request_transaction", request_transaction)
        request.put("janus","create")
        request.put("transaction", request_transaction)
        Logd("Sendrequest = $request",true)
        return request
    }

    /**
     * Builds the attach message for janus.plugin.sip with a random opaque_id. It stores
     * attach_transaction so the reply can be matched.
     */
    fun attach(id: Long): JSONObject {
        val pluginName = "siptest-${getRandomString(12)}"
        attach_transaction = getRandomString(12)
        sendBroadcast("attach_transaction", attach_transaction)
        val attach = JSONObject()
        attach.put("janus", "attach")
        attach.put("plugin", "janus.plugin.sip")
        attach.put("opaque_id", pluginName)
        attach.put("transaction", attach_transaction)
        attach.put("session_id", id)
        Logd("Sendattach = $attach",true)
        return attach
    }

    /**
     * Builds the plugin register message from num, with fixed server, proxy and display name
     * values. It uses the current sessionID and handleID, so it must be called only after both
     * replies have been handled.
     */
    fun register(num: String): JSONObject {
        val username = "sip:$num@172.31.248.51"
        val password = "aa${num}aa"
        val authuser = num
        val displayname = "wy"
        val sip = "sip:172.31.248.51:5060"
        val body = JSONObject()
        body.put("request","register")
        body.put("username", username)
        body.put("authuser", authuser)
        body.put("displayname", displayname)
        body.put("secret", password)
        body.put("proxy", sip)
        register_transaction = getRandomString(12)
        val data = JSONObject()
        data.put("janus","message")
        data.put("body",body)
        data.put("transaction", register_transaction)
        data.put("session_id", sessionID)
        data.put("handle_id", handleID)
        // the SIP secret is masked before the request is logged
        Logd("Sendregister = ${data.toString().replace(password, "***")}",true)
        return data
    }

    /**
     * Picks length characters at random from a 36-symbol lowercase-and-digit set. A length of 0 or
     * less gives an empty string, because 1..length is an empty range.
     */
    fun getRandomString(length : Int):String{
        var string = ""
        for (i in 1..length){
            val chars = "abcdefghijklmnopqrstuvwxyz1234567890"
            string+= chars.random()
        }
        return string
    }

    /**
     * Sends only when the socket is open and the handle is registered. Otherwise it sets isHanup
     * so the "registered" handler sends it later.
     */
    fun sendHangUp(){
        try {
            val body = JSONObject()
            body.put("request","hangup")
            val msg = JSONObject()
            msg.put("body",body)
            msg.put("janus","message")
            msg.put("session_id", sessionID)
            msg.put("transaction", getRandomString(12))
            msg.put("handle_id",handleID)
            Log.d(TAG, "Hang Up :\n$msg")
            if (wssession?.isOpen == true&&isRegistered){
                object : Thread() {
                    override fun run() {
                        // Only a successful write is logged here. A failed write is logged inside
                        // SendWSString.
                        SendWSString(msg.toString(),object:WriteCallback{
                            override fun writeFailed(x: Throwable?) {}
                            override fun writeSuccess() {
                                Logd("sendHangUp",true)
                            }
                        })
                        super.run()
                    }
                }.start()
            } else {
                isHanup = true
                Logd("Janus not registered yet, hold hangup",true)
            }
        } catch (e: Exception) {
            Logd("sendHangUp error = ${e.message}",true)
        }
    }

    /**
     * Sends a flat message keyed by "event":"answer" with the user id and uid, with no "janus"
     * field. It is deferred through isAnswer under the same gate as hangup.
     */
    fun sendAnswer(){
        try {
            val msg = JSONObject()
            msg.put("event","answer")
            msg.put("userid",AppConfig.getEmpTO()!!.empid)
            msg.put("uuid",AppConfig.getUid())
            msg.put("session_id", sessionID)
            msg.put("handle_id",handleID)
            msg.put("transaction", getRandomString(12))
            if (wssession?.isOpen == true&&isRegistered){
                object : Thread() {
                    override fun run() {
                        SendWSString(msg.toString())
                        Logd("SendAnswer",true)
                        super.run()
                    }
                }.start()
            } else {
                isAnswer = true
                Logd("Janus not registered yet, hold answer",true)
            }
        } catch (e: Exception) {
            Logd("sendAnswer error = ${e.message}",true)
        }
    }

    /**
     * Checks only that the socket is open, not isRegistered. Decline is deferred through isDecline
     * only when there is no open session.
     */
    fun sendDecline() {
        try {
            val body = JSONObject()
            body.put("request","decline")
            val msg = JSONObject()
            msg.put("body",body)
            msg.put("janus","message")
            msg.put("session_id", sessionID)
            msg.put("transaction", getRandomString(12))
            msg.put("handle_id",handleID)
            Logd("Decline = $msg",false)
            // With an open socket this can send before registration, with sessionID and handleID
            // still 0.
            if (wssession?.isOpen == true){
                object : Thread() {
                    override fun run() {
                        SendWSString(msg.toString(),object:WriteCallback{
                            override fun writeFailed(x: Throwable?) {}
                            override fun writeSuccess() {
                                Logd("SendDecline",true)
                            }
                        })
                        super.run()
                    }
                }.start()
            } else {
                isDecline = true
                Logd("Janus not registered yet, hold decline",true)
            }
        } catch (e: Exception) {
            Logd("sendDecline error = ${e.message}",true)
        }
    }

    @Throws(JSONException::class)
    fun sendAnswerSDP(desc: SessionDescription) {
        val jsep = JSONObject()
        jsep.put("type", desc.type)
        jsep.put("sdp", desc.description)

        val body = JSONObject()
        body.put("request","accept")
        body.put("autoaccept_reinvites", false)

        val msg = JSONObject()
        msg.put("body",body)
        msg.put("janus","message")
        msg.put("jsep",jsep)
        msg.put("session_id", sessionID)
        msg.put("handle_id",handleID)
        msg.put("transaction", getRandomString(12))
        if (wssession?.isOpen == true&&isRegistered){
            object : Thread() {
                override fun run() {
                    SendWSString(msg.toString())
                    super.run()
                }
            }.start()
            // Logged right after the thread starts, so this may appear before the write itself
            // completes.
            Log.d(TAG, "send answerSDP \n $msg")
        } else {
            answerSDP = desc
            Logd("Janus not registered yet, hold answerSDP",true)
        }
    }

    @Throws(JSONException::class)
    fun sendOfferSDP(desc: SessionDescription) {
        val jsep = JSONObject()
        jsep.put("type", desc.type)
        jsep.put("sdp", desc.description)

        val callee = "sip:${sipcall!!.Callee}@172.31.248.51"

        val body = JSONObject()
        body.put("request","call")
        body.put("uri",callee)
        body.put("autoaccept_reinvites", false)

        val msg = JSONObject()
        msg.put("body",body)
        msg.put("janus","message")
        msg.put("jsep",jsep)
        msg.put("session_id", sessionID)
        msg.put("handle_id",handleID)
        msg.put("transaction", getRandomString(12))
        if (wssession?.isOpen == true&&isRegistered){
            object : Thread() {
                override fun run() {
                    SendWSString(msg.toString())
                    Log.d(TAG, "send offerSDP \n $msg")
                    super.run()
                }
            }.start()
        } else {
            // A later offer overwrites an earlier held one, so only the most recent offer is
            // replayed.
            offerSDP = desc
            Logd("Janus not registered yet, hold offerSDP",true)
        }
    }

    @Throws(JSONException::class)
    fun sendIceCandidate(candidate: IceCandidate?) {
        val jo = JSONObject()
        jo.put("candidate",candidate?.sdp)
        jo.put("sdpMid",candidate?.sdpMid)
        jo.put("sdpMLineIndex",candidate?.sdpMLineIndex)
        val msg = JSONObject()
        msg.put("janus", "trickle")
        msg.put("candidate", jo)
        msg.put("session_id", AppConfig.getSessionID())
        msg.put("handle_id", AppConfig.getHandleID())
        msg.put("transaction", getRandomString(12))
        Log.d(TAG, "send ice = \n$msg")
        if (wssession!!.isOpen){
            try {
                object : Thread() {
                    override fun run() {
                        SendWSString(msg.toString())
                        super.run()
                    }
                }.start()
                Logd("send ICE\n$msg",true)
            } catch (e: Exception) {
                Logd("send ICE err = ${e.message}",true)
            }
        }
    }

    /**
     * Updates one key on the shared intent, removing the old value first, and limits delivery to
     * this app's package. Keys set by earlier calls remain on the intent.
     */
    fun sendBroadcast(key:String,value:String){
        if (wsBraodcast==null) {
            wsBraodcast = Intent("com.miroto.eteam.jettywsservice").setAction("com.miroto.eteam.jettywsservice")
        }
        wsBraodcast!!.removeExtra(key)
        wsBraodcast!!.putExtra(key,value)
        wsBraodcast!!.setPackage(packageName)
        sendBroadcast(wsBraodcast)
        Logd("sendBroadcast k = $key; v = $value",false)
    }


    /**
     * Synchronized on the service, so writes requested from the many sender threads are issued one
     * at a time. sendString is asynchronous and reports the result through the callback. A closed
     * session drops the message silently, and a null session throws, which is caught and logged.
     */
    @Synchronized
    fun SendWSString(msg:String, callback: WriteCallback? = null) {
        try {
            if (wssession!!.isOpen){
                wssession!!.remote.sendString(msg,object : WriteCallback {
                    override fun writeFailed(x: Throwable?) {
                        Logd("ws writeFailed = ${x!!.message}",true)
                        callback?.writeFailed(x)
                    }
                    override fun writeSuccess() {
                        Logd("ws writeSuccess",true)
                        callback?.writeSuccess()
                    }
                })
            }
        }catch (e:Exception){
            Logd("send ws msg err = ${e.message}",true)
        }
    }
    /**
     * Always writes to logcat. When needrecord is true, it also appends the message to log as a
     * "yyyy-MM-dd HH:mm:ss / message" line.
     */
    fun Logd(msg:String,needrecord:Boolean) {
        Log.d(TAG, msg)
        if (needrecord){
            log += "${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))} / $msg\n"
        }
    }
}
