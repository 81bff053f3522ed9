/*
 * Runs one voice or video call screen, either incoming or outgoing, chosen by the CALL_STATE read
 * from the launching intent. Signalling travels over MQTT. ReceivedMessage routes each topic by
 * substring to UI changes, to processRTCData for SDP and ICE, or to finishCall. The RTC client's
 * callbacks publish local SDP and ICE back through mqttClient and report connection states that
 * start the call timer or end the call. A small set of boolean flags is shared by all these
 * callbacks and decides what gets published, both during the call and in releaseMQTT when
 * onDestroy runs. onCreate builds the RTC client, parses the intent, then calls initView to create
 * players, audio routing, the MQTT client and the button handlers.
 */
package com.miroto.eteam.ui.activity

import android.animation.AnimatorSet
import android.app.KeyguardManager
import android.app.NotificationManager
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.miroto.eteam.BuildConfig
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivitySingleCallActivtiyBinding
import com.miroto.eteam.service.CallService
import com.miroto.eteam.service.CallingForegroundService
import com.miroto.eteam.util.BluetoothConnectionReceiver
import com.miroto.eteam.util.LocaleHelper
import com.miroto.eteam.util.VibrationHelper
import com.miroto.eteam.util.Waiting
import com.miroto.eteam.webrtcmodule.MQTTCallback
import com.miroto.eteam.webrtcmodule.MQTTService
import com.miroto.eteam.webrtcmodule.Message
import com.miroto.eteam.webrtcmodule.PeerConnectionParameters
import com.miroto.eteam.webrtcmodule.RtcListener
import com.miroto.eteam.webrtcmodule.RtcTO
import com.miroto.eteam.webrtcmodule.SDPListener
import com.miroto.eteam.webrtcmodule.eTeamRtcClient

import java.io.Serializable
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.ui.dialog.DialogHelper
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.PermissionHelper
import tw.com.dalvelio.appstore.util.ServerHelper

/**
 * The three listener interfaces let the RTC client and the MQTT service call back into this one
 * instance, so their callbacks all read and write the same flags and fields declared below; most
 * of those callbacks may arrive off the UI thread, which is why view changes are wrapped in
 * runOnUiThread.
 */
class SingleCallActivtiy : AppCompatActivity(), RtcListener, SDPListener, MQTTCallback {

    /**
     * 來電(CALLIN) or 去電(CALLOUT)
     */
    var CALL_STATE: SingleCallActivtiy.STATE? = null

    var TAG: String = "SingleCallActivtiy"
    /**
     * Set once in onCreate before anything else touches the views; every later access uses !!, so
     * no UI code may run before onCreate has inflated the binding.
     */
    private var binding: ActivitySingleCallActivtiyBinding? = null
    private lateinit var view: ConstraintLayout
    /**
     * Becomes true when the callee answers, either with the answer button or through the
     * notification's answer action. It decides whether a broker connect publishes the answer,
     * whether an incoming caller SDP is processed or read as answered elsewhere, and which message
     * releaseMQTT sends.
     */
    var isAnswer = false
    /**
     * Caller side only: turns true once the first remote SDP has been taken, so later SDP messages
     * are ignored, and it moves releaseMQTT from publishing nothing to publishing a caller
     * hang-up.
     */
    var isGetOffered = false

    /**
     * Call descriptor parsed from the voipinfo extra; its rtcJson is what SendVoipMsg reports, and
     * WriteLogToServer passes the whole object along with the log.
     */
    private var rtcTO: RtcTO? = null

    /**
     * These call fields are copied from rtcTO in onCreate; Caller and Callee also serve as the
     * peer ids handed to the RTC client when joining and when feeding remote candidates.
     */
    private var ChatId: String? = null
    private var Caller: String? = null
    private var Callee: String? = null
    private var CallerName: String? = null
    private var CalleeName: String? = null
    private var CallerImg: String? = null
    private var CalleeImg: String? = null
    private var CallSessionId: String? = null

    /**
     * Gates every video path: switch button visibility, the SwitchToVideo and SwitchToAudio
     * topics, remote stream rendering and the first PeerConnectionParameters argument.
     */
    var isVideoActivate = false

    var isTestMode = false

    lateinit var telecomManager: TelecomManager

    lateinit var telephonyManager: TelephonyManager

    var isCameraOpen = false

    /**
     * The callee sets this in ConnectState; the caller sets it when the first Connect topic
     * arrives. Until it is true, HangUp, Cancel, Decline and the video switch topics are ignored.
     */
    var isMQTTConnected = false

    /**
     * Set on the UI thread when the peer connection reports CONNECTED and never reset. From then
     * on volume keys act on the voice-call stream, the hang-up button publishes HangUp instead of
     * Decline or Cancel, and Connect topics are no longer handled.
     */
    var isVoipConnected = false

    /**
     * True when another device of the same callee took the call; releaseMQTT then publishes
     * nothing, so the other device's call is not ended.
     */
    var isOtherAnswer = false

    /**
     * Set by BLESetting once a Bluetooth device is selected; it makes the speaker button switch
     * between speaker and that device instead of only toggling speakerphone.
     */
    var isBluetoothHeadset = false

    enum class STATE {
        CALLIN_STATE,
        CALLOUT_STATE
    }

    /**
     * Set when this side presses hang-up or a HangUp topic arrives. It keeps the caller from
     * reporting remote end messages again and keeps an ICE DISCONNECTED from sending a Disconnect
     * report.
     */
    var isHangUp = false

    /**
     * Checked before the caller reacts to remote end messages; while true, a remote Decline only
     * logs and returns, and no SendVoipMsg is made.
     */
    var isTimeOut = false

    var isCloseCall = false

    /**
     * Short device code of the peer, taken from rtcTO or from the deviceType field of Caller
     * connect and Answer messages; ShowDeviceType turns it into a label.
     */
    var DeviceType = ""

    /**
     * Audio mode captured in initView before any change is made; it is only logged in onDestroy.
     */
    var init_am_mode: Int? = null

    var permissions = arrayOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)

    var am: AudioManager? = null

    var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    var audioFocusRequest: AudioFocusRequest? = null

    var audioNoisyReceiver: BluetoothConnectionReceiver? = null

    var mBluetoothHeadset: BluetoothHeadset? = null

    var selectedDevice: AudioDeviceInfo? = null

    var waitsound: MediaPlayer? = null

    var ringsound: MediaPlayer? = null

    var cantanswer: MediaPlayer? = null

    var busycall: MediaPlayer? = null

    var network_notgood: MediaPlayer? = null

    var rtcconnetingsound: MediaPlayer? = null

    /**
     * Set when the intent carries a busy extra. Then no MQTT client is created, no Calling report
     * or waiting counter runs, and only the busy prompt plays before the screen closes.
     */
    var busyMode = false

    var soundAdj_count = 0

    var ringtone: Ringtone? = null

    /**
     * Buffer of timestamped lines from Logd calls with needrecord true. It is never cleared, so
     * each WriteLogToServer sends the whole history gathered so far.
     */
    var log = ""

    /**
     * String read from the IceServer preferences; null or empty makes createWebRtcClient build the
     * client without it.
     */
    var iceServers: String? = null

    var sensorManager: SensorManager? = null

    var sensor: Sensor? = null

    var sensorlistener: SensorEventListener? = null

    var powerManager: PowerManager? = null

    /**
     * Proximity wake lock, created anew in each onResume and acquired or released by the sensor
     * listener built in onCreate.
     */
    var localwakelock: PowerManager.WakeLock? = null

    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread, so the call-timer runnable ticks there.
     */
    var handler:Handler = Handler()

    var runnable: Runnable? = null

    /**
     * Reset by startTimer when the peer connects; elapsed time is measured from it.
     */
    var starttime: Long = System.currentTimeMillis()

    /**
     * Also bound to the main looper: the waiting counter's first tick runs on a worker thread,
     * every later tick runs here.
     */
    var timeout_handler = Handler()

    var timeout_runnable: Runnable? = null

    /**
     * Animator returned by Waiting().StartWaiting in initView; the CONNECTED handler passes it to
     * StopWaiting with !!, so it must exist before a connection forms.
     */
    var set: AnimatorSet? = null

    /**
     * Elapsed call time in milliseconds, rewritten on each tick of startTimer. It stays 0 until
     * the peer connects, so reports sent earlier carry 0 seconds.
     */
    private var timer: Long? = 0L

    /**
     * Created in initView outside busy mode; in busy and test mode it stays null, and calls
     * through it then throw inside their try blocks.
     */
    var mqttClient: MQTTService? = null
    var webRtcClient: eTeamRtcClient? = null
    private var peerConnectionParameters: PeerConnectionParameters? = null
    /**
     * EGL context shared by the local renderer, the remote renderer and the RTC client;
     * releaseRTCResource releases it last.
     */
    private var rootEglBase:EglBase? = null
    private var localSurfaceViewRenderer: SurfaceViewRenderer? = null
    private var remoteSurfaceViewRenderer: SurfaceViewRenderer? = null

    /**
     * These three strings collect state names joined by => from the RTC callbacks; the debug
     * button shows them and every server log starts with them.
     */
    var debugPCState = ""

    var debugICEState = ""

    var debugConnectionState = ""

    /**
     * The base context passes through LocaleHelper.onAttach before the framework receives it, so
     * resources fetched later resolve against whatever context that call returns.
     */
    override fun attachBaseContext(newBase: Context) {
        Log.d(TAG, "attachBaseContext")
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * Publish result from the MQTT service. Only the last three topic segments are logged, so
     * a/b/c/d/e gives c/d/e. The topic must be non-null and have at least three segments,
     * otherwise the !! or the index lookup throws.
     */
    override fun PublicMessage(success: Boolean, topic: String?, msg: String?) {
        val list = topic!!.split("/")
        if (success){
            Logd("Mqtt publish : ${list.get(list.size - 3)}/${list.get(list.size - 2)}/${list.get(list.size - 1)}",true)
        }else{
            Logd("Mqtt publish Error:  ${list.get(list.size - 3)}/${list.get(list.size - 2)}/${list.get(list.size - 1)} : ${msg}",true)
        }
    }

    /**
     * Each broker connect event re-sends this side's subscriptions and announcements; a disconnect
     * is only logged and does not end the call.
     */
    override fun ConnectState(state: MQTTCallback.STATE?) {
        when(state) {
            MQTTCallback.STATE.conneted ->{
                Logd("mqtt connected",true)
                // The callee subscribes to caller data and to decline/hang-up, and announces its
                // own connect. If the user answered before the broker connected, the answer is
                // published and the RTC join made here, because the answer paths skip that while
                // isMQTTConnected is false.
                when(CALL_STATE){
                    STATE.CALLIN_STATE ->{
                        mqttClient!!.subscribeCallerData()
                        mqttClient!!.publicCalleeConnect()
                        mqttClient!!.subscribeCalleeDeclineHangUpConnect()
                        if (isAnswer){
                            mqttClient!!.publishCalleeAnswer()
                            connectRTCView(ChatId!!,Caller!!,Callee!!)
                        }
                        // Only the callee marks the broker connected in this callback; the caller
                        // waits for the callee's Connect topic in ReceivedMessage.
                        isMQTTConnected = true
                        WriteLogToServer()
                    }
                    // The caller announces its connect and asks the server, through
                    // CoreBLL.SendCallerPushVoip, to push the call to the callee; the result is
                    // only logged and the call proceeds either way.
                    STATE.CALLOUT_STATE ->{
                        mqttClient!!.subscribeCalleeData()
                        mqttClient!!.publishCallerConnect()
                        CoreBLL.SendCallerPushVoip(ChatId!!, CallSessionId!!, Callee!!){success, msg ->
                            if (!success){
                                Logd("SendCallerPushVoip error = ${msg}",true)
                            }else{
                                Logd("SendCallerPushVoip success",true)
                            }
                        }
                    }
                    else -> {}
                }

                // Both sides listen to the state topic, where a sync event is answered with Busy,
                // and to last-will messages, whose bodies are logged.
                mqttClient!!.subscribeState()
                mqttClient!!.subscribeLastWill()

            }
            MQTTCallback.STATE.disconnect ->{
                Logd("mqtt disconnected",true)

            }
            else -> {}
        }
    }

    /**
     * Dispatches by substring tests on the topic, so one message can trigger several branches, in
     * the order written below. Only the Decline branch returns early and skips the later checks.
     */
    override fun ReceivedMessage(topic: String?, msg: String?) {
        Logd("topic = $topic \nmsg = $msg", false)
        // topic must be non-null. A body that is not JSON leaves json_msg null, and the branches
        // that read fields from it are then skipped.
        val list = topic!!.split("/")
        var json_msg: JSONObject? ;
        try{
            json_msg = JSONObject(msg)
        }catch (e: Exception){
            Logd("ReceivedMessage Parse msg error = ${e.message}", false)
            json_msg = null
        }

        if (topic.contains("MQTTLastWill")){
            Logd(msg!!,true)
        }


        // SDP and ICE bodies go to processRTCData, which decodes them and feeds the RTC client
        // with the remote peer's id.
        if (topic.contains("SDP") || topic.contains("ICE")) {
            processRTCData(msg!!)
        }

        // An Answer topic while this callee has not answered means another of its devices took the
        // call, so this screen closes and isOtherAnswer stops releaseMQTT from publishing
        // anything.
        if (topic.contains("Answer") && !isAnswer && CALL_STATE == STATE.CALLIN_STATE) {
            isOtherAnswer = true
            runOnUiThread {
                Toast.makeText(this@SingleCallActivtiy, R.string.rtc_other_has_answer_call, Toast.LENGTH_LONG).show()
                finishCall()
            }
        }

        // On the caller, the callee's Answer body carries its device type; a body without
        // deviceType throws JSONException out of this method.
        if (topic.contains("Answer") && CALL_STATE == STATE.CALLOUT_STATE && json_msg != null){
            DeviceType = json_msg.getString("deviceType")
            ShowDeviceType(DeviceType)
        }

        // A sync event on the state topic is answered by publishing state Busy; other events are
        // ignored.
        if (topic.contains("state") && json_msg != null && json_msg.has("event")){
            val event = json_msg.getString("event")
            when(event.lowercase()){
                "sync" ->{
                    mqttClient!!.publishState("Busy")
                }
            }
        }

        // Connect topics are handled only until the peer connection is up.
        if (!isVoipConnected && topic.contains("Connect")) {
            // On the caller, a Connect from the callee starts the ringback sound, shows the
            // ringing text and the function buttons, and publishes the caller's connect again in
            // reply.
            if (CALL_STATE == STATE.CALLOUT_STATE) {
                Logd("received_callee_connected", true)
                mqttClient!!.publishCallerConnect()
                WriteLogToServer()
                runOnUiThread {
                    WaitAnswerCallRing(true)
                    binding!!.singleCallStateText.visibility = View.VISIBLE
                    binding!!.singleCallStateText.text = getString(R.string.rtc_callee_ringing)
                    binding!!.singleCallFunctionLinear.visibility = View.VISIBLE
                    if (isVideoActivate){
                        binding!!.singleCallFunctionSwitch.visibility = View.GONE
                    }

                }
            }

            // On the callee, a Caller connect only refreshes the device label; any other Connect
            // topic re-publishes the answer when this side has already answered.
            if (CALL_STATE == STATE.CALLIN_STATE) {
                if (topic.contains("Caller")) {
                    Logd("received_caller_connected", true)

                    if (json_msg != null){
                        DeviceType = json_msg.getString("deviceType")
                        ShowDeviceType(DeviceType)
                    }

                } else {
                    if (isAnswer) {
                        mqttClient!!.publishCalleeAnswer()
                    }
                }
            }

            // Covers an answer given before isMQTTConnected was set: the answer is published and
            // the join made on the first Connect. Setting the flag right after keeps this from
            // running a second time.
            if (isAnswer && !isMQTTConnected) {
                Logd("Caller mqtt connect", true)
                runOnUiThread {
                    if (isVideoActivate){
                        binding!!.singleCallFunctionSwitch.visibility = View.VISIBLE
                    }
                }
                mqttClient!!.publishCalleeAnswer()
                connectRTCView(ChatId!!,Caller!!,Callee!!)
            }
            isMQTTConnected = true
        }

        // End and video-switch topics are ignored until the broker connection is marked.
        if (isMQTTConnected) {

            // For the caller, each remote end keyword is reported to the server through
            // SendVoipMsg unless this side already hung up or timed out; the log tag names the
            // event.
            for (elm in listOf<String>("HangUp","Cancel","Decline")){
                if (topic.contains(elm)){
                    if (CALL_STATE == STATE.CALLOUT_STATE && !isTimeOut && !isHangUp){
                        SendVoipMsg(elm)
                    }
                    if (elm=="Cancel"){
                        Logd("received_caller_cancel", true)
                    }else{
                        Logd("received_${elm.lowercase()}", true)
                    }


                    // A Decline on the caller does not close at once: the waiting counter and
                    // ringback stop, the cannot-answer prompt plays, and a dialog waits for YES
                    // before finishCall. The return skips every later check for this message.
                    if (topic.contains("Decline") && CALL_STATE == STATE.CALLOUT_STATE) {
                        if (isTimeOut) {
                            Logd("already timeout.", true)
                            return
                        }

                        if (timeout_runnable != null) {
                            timeout_handler.removeCallbacks(timeout_runnable!!)
                            timeout_runnable = null
                        }

                        Logd("stop WaitAnswerCallRing start cantanswer", false)

                        //Sound
                        WaitAnswerCallRing(false) //停止 Waitsound

                        //播放
                        Logd("cantanswer start", false)
                        // cantanswer is created by initView's worker thread; the !! relies on that
                        // thread having finished.
                        VoiceHint(cantanswer!!)
                        cantanswer?.setOnCompletionListener {
                            Logd("cantanswer completed", false)
                        }

                        runOnUiThread {
                            DialogHelper.confirm(
                                this,
                                android.R.drawable.ic_dialog_alert,
                                getString(R.string.notice),
                                getString(R.string.rtc_no_reply),
                                getString(R.string.YES)
                            ) { isPositive, which ->
                                if (isPositive) {
                                    Logd("Callee Decline", true)
                                    finishCall()
                                }
                            }
                        }

                        return
                    }

                    // Marking isHangUp keeps the ICE DISCONNECTED that follows from sending a
                    // Disconnect report.
                    if (topic.contains("HangUp")) {
                        isHangUp = true
                    }

                    // Cancel, a callee-side Decline and HangUp all close the screen; the message
                    // releaseMQTT publishes afterwards depends on isAnswer and isGetOffered.
                    finishCall()
                }
            }



            // Mirrors the switch button's YES path for a switch made by the peer, without
            // publishing anything back, so the two sides do not bounce the switch.
            if (isVideoActivate && topic.contains("SwitchToVideo")) {
                runOnUiThread {
                    binding!!.remoteVideo.visibility = View.VISIBLE
                    binding!!.localVideo.visibility = View.VISIBLE
                    binding!!.localVideo.setZOrderMediaOverlay(true)
                    binding!!.singleCallingText.visibility = View.GONE
                    binding!!.singleCallNameText.visibility = View.GONE
                    binding!!.singleCallTimerText.visibility = View.GONE
                    binding!!.singleCallImg.visibility = View.GONE
                    binding!!.singleCallFunction2Linear.visibility = View.VISIBLE
                    binding!!.singleCallFunctionSwitch.isActivated = true
                }
                isCameraOpen = true
                startCamera()
            }

            // Mirrors the switch button's close-video path for a switch made by the peer, again
            // without publishing back.
            if (isVideoActivate && topic.contains("SwitchToAudio")) {
                isCameraOpen = false
                runOnUiThread {
                    binding!!.remoteVideo.visibility = View.GONE
                    binding!!.localVideo.visibility = View.GONE
                    binding!!.singleCallingText.visibility = View.VISIBLE
                    binding!!.singleCallNameText.visibility = View.VISIBLE
                    binding!!.singleCallTimerText.visibility = View.VISIBLE
                    binding!!.singleCallImg.visibility = View.VISIBLE
                    binding!!.singleCallFunction2Linear.visibility = View.GONE
                    binding!!.singleCallFunctionSwitch.isActivated = false
                }
                stopCamera()
            }

            //如果我問被問方選擇接聽後有人再去別的裝置按接聽
            if (topic.contains("Callee/Answer") && CALL_STATE == STATE.CALLIN_STATE) {
                // Covers a callee whose other device answers after this one already pressed
                // answer; the call closes here too, and isOtherAnswer stops releaseMQTT from
                // publishing.
                isOtherAnswer = true
                runOnUiThread {
                    Toast.makeText(this@SingleCallActivtiy, R.string.rtc_other_has_answer_call, Toast.LENGTH_LONG).show()
                    finishCall()
                }
            }

        }
    }

    /**
     * initWebRTC runs before the intent is read, so the client is built with isVideoActivate at
     * its default; initView needs the parsed fields and runs after them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivitySingleCallActivtiyBinding.inflate(layoutInflater)
        view = binding!!.root
        setContentView(view)

        val window: Window = this.window
        // FLAG_SECURE keeps the call screen out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // These flags let the call appear over the lock screen, wake the display and keep it on;
        // from API 27 the setShowWhenLocked, setTurnScreenOn and keyguard dismiss calls below
        // cover the same ground.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }



        Logd("windows.attributes = ${window.attributes}", false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this,null)
        }

        // Renderers come from the layout here; stopCamera, releaseViewRenderer and
        // releaseRTCResource later release them.
        localSurfaceViewRenderer = findViewById<SurfaceViewRenderer>(R.id.localVideo)
        remoteSurfaceViewRenderer = findViewById<SurfaceViewRenderer>(R.id.remoteVideo)

        initWebRTC() //Create WebRTC Client

        val intent = getIntent()
        val extra = intent.extras
        // Marks a call as in progress in shared config; onDestroy clears the mark.
        AppConfig.Static.set_Call(true)


            // The labelled run lets test mode leave with return@parse. Any exception inside is
            // caught at the end, leaving the fields set up to the failing line.
            if (extra != null) run parse@{
                try {

                    rtcTO = RtcTO(intent.getStringExtra("voipinfo"))
                    // Test mode leaves the try block early. Call fields stay null and CALL_STATE
                    // is unset, and below initView and the foreground service are skipped. The
                    // sensor setup still runs.
                    if (rtcTO!!.ChatId == "TEST" && rtcTO!!.CallerName == "TEST") {
                        isTestMode = true
                        return@parse
                    }
                    ChatId = rtcTO!!.ChatId
                    CallSessionId = rtcTO!!.CallSessionId
                    Caller = rtcTO!!.Caller
                    Callee = rtcTO!!.Callee
                    CallerName = rtcTO!!.CallerName
                    CalleeName = rtcTO!!.CalleeName
                    CallerImg = rtcTO!!.CallerImageUid
                    CalleeImg = rtcTO!!.CalleeImageUid
                    DeviceType = rtcTO!!.DeviceType
                    AppConfig.Static.setCaller(Caller!!)

                    // The state extra is optional; with neither enum value CALL_STATE stays null,
                    // and every when block keyed on it then does nothing.
                    val state: Serializable? =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra("state", SingleCallActivtiy.STATE::class.java)
                    } else{
                        intent.getSerializableExtra("state")
                    }

                    if (state == SingleCallActivtiy.STATE.CALLOUT_STATE) {
                        CALL_STATE = SingleCallActivtiy.STATE.CALLOUT_STATE
                        Logd("voicecall", true)
                    } else if (state == SingleCallActivtiy.STATE.CALLIN_STATE) {
                        // For an incoming call the device label is shown at once when rtcTO
                        // carries a code.
                        CALL_STATE = SingleCallActivtiy.STATE.CALLIN_STATE
                        Logd("show_incoming_call", true)
                        WriteLogToServer()
                        if (DeviceType.length>0){
                            ShowDeviceType(DeviceType)
                        }
                    }

                    // getStringExtra may return null; toString turns it into the text null instead
                    // of failing.
                    try {
                        Logd(intent.getStringExtra("from").toString(), true)
                        Logd(intent.getStringExtra("voipinfo").toString(), true)
                        Logd("CALL_STATE = $CALL_STATE", true)
                        Logd("action = ${intent.getStringExtra("action")}", false)
                    } catch (e: Exception) {
                        Logd(e.message!!, false)
                    }

                    // Answer pressed on the notification: the ringing service stops and the call
                    // is marked answered. mqttClient is still null and isMQTTConnected false
                    // because initView has not run yet, so the publish and join wait for
                    // ConnectState.
                    if (extra.containsKey("action") && extra.getString("action") == "answer") {
                        stopService(Intent(this@SingleCallActivtiy,CallService::class.java))
                        Logd("Press answer btn from notification", true)
                        WriteLogToServer()

                        isAnswer = true
                        if (isMQTTConnected) {
                            Log.d(TAG, "trigger publishCalleeAnswer from extras")
                            mqttClient!!.publishCalleeAnswer()
                            connectRTCView(ChatId!!,Caller!!,Callee!!)
                        }

                        runOnUiThread {
                            binding!!.singleCallFunctionLinear.visibility = View.VISIBLE
                            if (isVideoActivate){
                                binding!!.singleCallFunctionSwitch.visibility = View.VISIBLE
                            }
                            binding!!.singleCallAnswerBtn.clearAnimation()
                            binding!!.singleCallAnswerBtn.visibility = View.GONE
                        }
                    }

                    // Only the presence of the busy key matters, not its value.
                    if (extra.containsKey("busy")) {
                        Logd("BusyMode = true",true)
                        busyMode = true
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Logd("rtcTo parse error : ${e.message}", true)

                }
            }

        // initView needs the call fields from the intent, so it runs after parsing. In test mode
        // it and the foreground service are skipped; the sensor setup below still runs.
        if (!isTestMode) {
            initView()
            ForegroundService(true)
        }

        try {
            // The proximity listener is built here but registered in onResume and unregistered in
            // onDestroy.
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            sensorlistener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val distance = event.values[0]

                    // Only readings of exactly 0 and exactly 1 act; any other value is ignored. A
                    // near reading with the camera off holds the proximity wake lock, which turns
                    // the screen off against the ear; an away reading releases it.
                    if (distance == 0f) {
                        Logd("distance sensor close", false)

                        if (!isCameraOpen) {
                            // The isHeld check keeps repeated near readings from stacking
                            // acquires.
                            if (localwakelock!!.isHeld()){
                                return
                            }

                            localwakelock!!.acquire()
                        }
                    } else if (distance == 1f) {
                        Logd("distance sensor leave", false)
                        if (!localwakelock!!.isHeld()){
                            return
                        }
                        // With reference counting off, one release drops the lock however many
                        // times acquire ran.
                        localwakelock!!.setReferenceCounted(false)
                        localwakelock!!.release()
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

        // Shows the accumulated state chains; both dialog buttons do nothing.
        binding!!.debugBtn.setOnClickListener { view ->
            view?.let {
                val log = "pc:"+this.debugPCState+"\nice:"+this.debugICEState+"\nconn:"+this.debugConnectionState
                DialogHelper.confirm(
                    this,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    log,
                    getString(R.string.YES),
                    getString(R.string.NO)
                ) { ok, which ->

                }
            }
        }



        // Outside busy and test mode, a counter goes up once per second while the call waits. It
        // stops only when its callbacks are removed on decline or in onDestroy. In busy mode
        // initView's worker sets up the busy prompt.
        if (!isTestMode && !busyMode) {
            // timeout lives outside the runnable, so every tick increments the same counter.
            var timeout = 0
            object : Thread() {
                override fun run() {
                    // Counts the seconds spent waiting, until the callbacks are removed
                    timeout_runnable = object : Runnable {
                        override fun run() {
                            timeout++
                            timeout_handler.postDelayed(this, 1000)
                        }
                    }
                    timeout_runnable!!.run()
                }
            }.start()
        }

    }

    /**
     * Picks the first output that is a BLE headset or Bluetooth SCO device and routes call audio
     * to it: from API 31 through setCommunicationDevice over availableCommunicationDevices, before
     * that with startBluetoothSco over all outputs. It does nothing while am is null, so it must
     * follow the AudioManager lookup in initView.
     */
    fun BLESetting(){
        Logd("BLESetting", false)
        val callback : AudioDeviceCallback = object : AudioDeviceCallback() {}
        if (am != null) {
            am!!.registerAudioDeviceCallback(callback,null)

            var audioDevices: List<AudioDeviceInfo>?

            if (Build.VERSION.SDK_INT>=31){
                audioDevices = am!!.availableCommunicationDevices
            }else{
                audioDevices = am!!.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()
            }

            if (audioDevices != null){
                for (_device in audioDevices){
                    Logd("BLE Device = ${_device.productName}",false)
                    Logd("BLE type = ${_device.type}",false)
                    if (_device.type == AudioDeviceInfo.TYPE_BLE_HEADSET || _device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO){
                        selectedDevice = _device
                        break
                    }
                }
            }


            try {
                if (selectedDevice != null){
                    if (Build.VERSION.SDK_INT>=31){
                        val set_ble = am!!.setCommunicationDevice(selectedDevice!!)
                        Log.d(TAG,"Set BLE = ${set_ble}")
                    }else{
                        am!!.startBluetoothSco()
                    }
                    // Set once a device is selected and routing did not throw, even if
                    // setCommunicationDevice returned false.
                    isBluetoothHeadset = true
                }

            }catch (e:Exception){
                Logd("setCommunicationDevice error = ${e.message}",false)
            }

            Logd("BLESetting selected device = ${selectedDevice}",false)
        }
    }

    /**
     * Starts or stops CallingForegroundService with the other party's name: the callee for
     * outgoing calls, the caller for incoming ones, none when CALL_STATE is null. Errors are
     * logged, not thrown.
     */
    fun ForegroundService(start: Boolean){
        try {
            Logd("ForegroundService start = ${start}",true)
            val mIntent = Intent(this@SingleCallActivtiy,CallingForegroundService::class.java)

            mIntent.putExtra("calltype","voip")
            when (CALL_STATE) {
                STATE.CALLOUT_STATE -> mIntent.putExtra("callname",CalleeName)
                STATE.CALLIN_STATE -> mIntent.putExtra("callname",CallerName)
                else -> {}
            }


            if (start){
                startService(mIntent)
            }else{
                stopService(mIntent)
            }
        }catch (e:Exception){
            Logd("ActivateForegroundService error = ${e.message}",true)
        }

    }

    /**
     * Does nothing until initView's worker has created waitsound, and nothing at all in busy mode,
     * where it is never created.
     */
    fun WaitAnswerCallRing(on: Boolean){
        if (waitsound != null){
            if (on) {
                waitsound!!.start()
            }else {
                waitsound!!.stop()
            }
        }
    }

    /**
     * The ringback is stopped first so the prompt does not play over it; start failures are
     * logged.
     */
    fun VoiceHint(media: MediaPlayer) {
        Logd("start playing ${media}",false)
        try {
            WaitAnswerCallRing(false) //關閉待接來電鈴聲
            media.start()
        }catch (e:Exception){
            Logd("VoiceHint error = ${e.message}",false)
        }
    }

    /**
     * Each call starts its own thread, so it may be called from any thread; vibration calls are
     * posted back to the UI thread.
     */
    fun RingSoundRing(on: Boolean) {
        val _LastWaiting = 300

        object : Thread() {
            override fun run() {
                try {
                    // The audio mode is switched to ringtone on this worker thread when ringing
                    // starts; stopping leaves the mode (e.g. communication once answered) alone.
                    if (on) am!!.setMode(AudioManager.MODE_RINGTONE)
                    Logd("RingSoundRing am mode= ${am!!.ringerMode}",false)
                }catch (e: Exception){
                    e.printStackTrace();
                }


                // The pattern starts as two 300 ms entries and doubles eleven times (x from 0 to
                // 10), giving 2 × 2^11 = 4096 entries of 300 ms.
                val pattern = arrayListOf<Long>(_LastWaiting.toLong(), _LastWaiting.toLong())

                for(x in 0..10){
                    pattern.addAll(ArrayList(pattern))
                }

                if (on) {

                    val mNotificationManager : NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // The incoming-call notification id is CallSessionId modulo 1,000,000: for
                    // 1234567890 it is 567890. CallSessionId must parse as a Long, or this line
                    // throws on the worker thread.
                    Log.d(TAG, "Cancel Notification id = ${(CallSessionId!!.toLong() % 1000000).toInt()}")
                    try {
                        // If no active notification has that id, notref!! throws into the catch,
                        // and neither the cancel nor the CallService stop happens.
                        val notref = mNotificationManager.activeNotifications.find { el ->
                            el.id  == (CallSessionId!!.toLong() % 1000000).toInt()
                        }
                        Log.d(TAG, "Wanna Cancel Notification  = ${notref!!.notification.tickerText}")
                        mNotificationManager.cancel("", (CallSessionId!!.toLong() % 1000000).toInt())
                        val mIntent = Intent(this@SingleCallActivtiy,CallService::class.java)
                        stopService(mIntent)
                    }catch (e:Exception){
                        Log.d(TAG,"Cancel Call Notification Error = ${e}")
                    }


                    Logd("mNotificationManager.currentInterruptionFilter = ${mNotificationManager.currentInterruptionFilter}",false)
                    // Any interruption filter other than INTERRUPTION_FILTER_ALL returns before
                    // vibration or ringtone, so ringing under Do Not Disturb is silent.
                    if (mNotificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                        Logd("Do Not Disturb Mode",true)
                        return
                    }

                    try{
                        // Vibrate mode only vibrates; normal mode vibrates and plays ringsound;
                        // silent mode does neither.
                        when (am!!.ringerMode) {
                            AudioManager.RINGER_MODE_VIBRATE -> {
                                runOnUiThread {
                                    VibrationHelper.Vibrator(pattern.toLongArray(),-1,-1)
                                }
                            }
                            AudioManager.RINGER_MODE_NORMAL -> {
                                runOnUiThread {
                                    VibrationHelper.Vibrator(pattern.toLongArray(),-1,-1)
                                }
                                if (ringsound != null) {
                                    ringsound!!.start()
                                }
                            }
                        }
                    }catch (e:Exception){
                        Logd("am ringerMode error = ${e.message}",true)
                    }

                } else {
                    // Stopping always cancels vibration, whatever ringer mode was active when
                    // ringing began.
                    runOnUiThread {
                        VibrationHelper.StopVibration()
                    }
                    if (ringsound != null) {
                        try{
                            ringsound!!.stop()
                        }catch (e:Exception){
                            Logd("ringsound stop error = ${e.message}",true)
                        }

                    }
                }
            }
        }.start()
    }

    /**
     * Each resume registers the proximity listener and creates a fresh wake lock, replacing the
     * previous reference.
     */
    override fun onResume() {
        Logd("onResume", true)
        super.onResume()

        sensorManager!!.registerListener(sensorlistener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        localwakelock = powerManager!!.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "myapp:mywakelocktag")
    }

    override fun onPause() {
        Logd("on Pause", true)
        super.onPause()
    }

    /**
     * Tear-down order: Bluetooth routing, wake lock and sensor, timer callbacks, sound, media
     * players, MQTT with its final publish, RTC, then the log upload. onDestroy runs on the UI
     * thread, so runOnUiThread runs its block immediately.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am!!.clearCommunicationDevice()
            }
        }catch (e:Exception){
            Logd("am release BLE Device fail = ${e.message}",false)
        }

        try {
            localwakelock!!.setReferenceCounted(false)
            localwakelock!!.release()
            sensorManager!!.unregisterListener(sensorlistener)
        }catch (e:Exception){
            e.printStackTrace()
            Logd("Sensor unregister Error = ${e.message}", true)
        }

        if (this.timeout_runnable != null) {
            timeout_handler.removeCallbacks(timeout_runnable!!)
        }

        if (this.runnable != null) {
            handler.removeCallbacks(runnable!!)
        }

        try {
            runOnUiThread {
                //Sound
                RingSoundRing(false) //停止 Ringsound
                WaitAnswerCallRing(false) //停止 Waitsound
            }

            releaseMedia()
            // releaseMQTT publishes the decline or hang-up before disconnecting, so it must run
            // while mqttClient is still alive.
            releaseMQTT()
            releaseRTCResource()
        }catch (e:Exception){
            Logd("Release Resource error = ${e.message}",true)
        }

        AppConfig.Static.set_Call(false)
        Logd("init_am_mode = $init_am_mode", false)

        Logd("am mode when destroy = ${am?.mode}", false)

        this.timeout_runnable = null
        this.runnable = null

        // The log is sent once more so the tear-down lines reach the server.
        WriteLogToServer()

    }

    /**
     * Also called on ICE failure before the network prompt plays, which is why the renderer fields
     * are nulled and later users null-check them.
     */
    fun releaseRTCResource(){
        if (this.webRtcClient != null){
            this.webRtcClient!!.exit()
        }

        try {
            localSurfaceViewRenderer!!.release()
            localSurfaceViewRenderer = null
            remoteSurfaceViewRenderer!!.release()
            remoteSurfaceViewRenderer = null
        }catch (e:Exception){
            e.printStackTrace()
            Logd("Surface release error = ${e.message}", true)
        }

        try {
            rootEglBase!!.release()
        }catch (e:Exception){
            e.printStackTrace()
            Logd("rootEglBase release error = ${e.message}", true)
        }
    }

    /**
     * 作用：
     * 用於結束本Activity
     * 0. 停止聲音
     * 1. 關閉相機
     * 2. 解除VIEW
     * 3. 結束Foreground
     * 4. Finish Activity
     */
    fun finishCall(){
        //Sound
        runOnUiThread {
            RingSoundRing(false) //停止 Ringsound
            WaitAnswerCallRing(false) //停止 Waitsound
        }


        stopCamera()  //1.關閉相機
        releaseViewRenderer() //2. 解除VIEW

        // Stopping the foreground service and calling finish end the screen; the decline or
        // hang-up publish happens later, in onDestroy through releaseMQTT.
        ForegroundService(false) //3. 結束Foreground
        finish() //4. Finish Activity
    }

    /**
     * Each player is stopped, released and nulled, so a second call finds nothing left to release.
     */
    fun releaseMedia(){
        if (waitsound != null){
            waitsound!!.stop()
            waitsound!!.release()
            waitsound = null
        }

        if (busycall != null){
            busycall!!.stop()
            busycall!!.release()
            busycall = null
        }

        if (ringsound != null){
            ringsound!!.stop()
            ringsound!!.release()
            ringsound = null
        }

        if (cantanswer != null){
            cantanswer!!.stop()
            cantanswer!!.release()
            cantanswer = null
        }

        if (network_notgood != null){
            network_notgood!!.stop()
            network_notgood!!.release()
            network_notgood = null
        }

    }

    /**
     * Picks the final signalling message from the flags. An incoming call closed before answering
     * (isAnswer false, isGetOffered false) publishes CalleeDecline. An outgoing call after the
     * callee's SDP arrived (isGetOffered true) publishes CallerHangUp. An outgoing call ended
     * before any SDP publishes nothing here.
     */
    fun releaseMQTT(){
        try {
            if (!isOtherAnswer) {
                if (!isAnswer && !isGetOffered) {
                    if (CALL_STATE == STATE.CALLIN_STATE) {
                        mqttClient!!.publishCalleeDecline()
                    }
                }else{
                    when (CALL_STATE) {
                        STATE.CALLOUT_STATE -> mqttClient!!.publishCallerHangUp()
                        STATE.CALLIN_STATE -> mqttClient!!.publishCalleeHangUp()
                        else -> {}
                    }
                }
            }
        } catch (e: Exception) {
            Logd("OnDestory mqtt send hangup error : ${e.message}", true)
            e.printStackTrace()
        }

        // The disconnect runs even if the publish above threw.
        if (mqttClient != null) {
            mqttClient!!.disconnectClient()
        }
    }

    /**
     * Volume keys adjust the voice-call stream once connected and the music stream before that,
     * and are consumed. An exception falls through to return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            try {
                if (isVoipConnected){
                    am?.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI)
                }else{
                    am?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI)
                }
                Logd("Press KeyEvent.KEYCODE_VOLUME_UP, @SoundAdj_"+(++soundAdj_count),true)
                return true
            }catch (e:Exception){
                Logd("onKeyDown Error = ${e.message}",true)
                e.printStackTrace()
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            try {
                if (isVoipConnected){
                    am?.adjustStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI)
                }else{
                    am?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI)
                }
                Logd("Press KeyEvent.KEYCODE_VOLUME_DOWN, @SoundAdj_"+(++soundAdj_count),true)
                return true
            }catch (e:Exception){
                Logd("onKeyDown Error = ${e.message}",true)
                e.printStackTrace()
            }

        }

        return false
    }

    /**
     * Back does nothing; finish is reached only through finishCall.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    /**
     * Needs CALL_STATE and the call fields. In order it sets up: the Calling report, audio manager
     * and Bluetooth routing, sound players on a worker thread, audio mode, microphone permission,
     * MQTT client, then labels, images and button handlers.
     */
    private fun initView() {
        AppConfig.Static.setUid(CoreBLL.getUid(contentResolver))

        if (!busyMode && CALL_STATE == STATE.CALLOUT_STATE){
            SendVoipMsg("Calling")
        }

        am = getSystemService(AUDIO_SERVICE) as AudioManager

        // Focus changes are only logged; nothing is paused or ducked in response.
        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when(focusChange){
                AudioManager.AUDIOFOCUS_LOSS -> Logd("AUDIOFOCUS_LOSS",false)
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->Logd("AUDIOFOCUS_LOSS_TRANSIENT",false)
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> Logd("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK",false)
                AudioManager.AUDIOFOCUS_GAIN -> Logd("AUDIOFOCUS_GAIN",false)
            }
        }

        try {
            BLESetting()
        }catch (e:Exception){
            Logd("BLESetting error = ${e.message}",true)
        }

        try {
            // The waiting animation starts here; its animator is kept in set so the CONNECTED
            // handler can stop it.
            runOnUiThread {
                //Sound
                set = Waiting().StartWaiting(this@SingleCallActivtiy,binding!!.singleCallWait)
            }
            // Players are built on a worker thread because prepare() is synchronous and reads the
            // raw resource before returning.
            object : Thread() {
                override fun run() {
                    if (busyMode){
                        if (busycall == null){

                            busycall = MediaPlayer().apply{
                                setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                        .build()
                                )
                                setDataSource(resources.openRawResourceFd(R.raw.busycalllater))
                                // The busy prompt plays once it is prepared, and its completion
                                // ends the call. Nothing else closes the screen in this mode.
                                setOnPreparedListener {
                                    Logd("busycall prepared, play busycall",false)
                                    VoiceHint(busycall!!)
                                    busycall!!.setOnCompletionListener {
                                        Logd("Busycall play completed, close Call", true)
                                        finishCall()
                                    }
                                }
                                prepare()
                            }

                        }
                        busycall!!.isLooping = false

                    }else{
                        // The ringtone prefers the system default ringtone and falls back to the
                        // bundled one when creation throws; it loops until RingSoundRing(false)
                        // stops it.
                        if (ringsound == null){
                            try{
                                ringsound = MediaPlayer.create(this@SingleCallActivtiy, Settings.System.DEFAULT_RINGTONE_URI)
                            }catch (e:Exception){
                                Log.d(TAG,"ringsound set default fail, trun to rintone")
                                if (ringsound == null){
                                    ringsound = MediaPlayer.create(this@SingleCallActivtiy, R.raw.rintone)
                                }
                            }
                        }
                        if (ringsound != null) {
                            ringsound!!.isLooping = true
                        }

                        // Ringback heard while waiting for the other side, routed to the
                        // voice-call stream and looping until WaitAnswerCallRing(false) or
                        // VoiceHint stops it.
                        if (waitsound == null) {
                            try {
                                waitsound = MediaPlayer().apply {
                                    setAudioAttributes(
                                        AudioAttributes.Builder()
                                            .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                            .build()
                                    )
                                    setDataSource(resources.openRawResourceFd(R.raw.rintone))
                                    prepare()
                                }
                                if (waitsound != null) {
                                    waitsound!!.isLooping = true
                                }
                            }catch (e:Exception){
                                Logd("waitsound create err = ${e.message}",true)
                            }

                        }


                        // The cannot-answer prompt plays once after a remote Decline on the caller
                        // side.
                        if (cantanswer == null) {
                            cantanswer = MediaPlayer().apply {
                                setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                        .build()
                                )
                                setDataSource(resources.openRawResourceFd(R.raw.cantanswercalllater))
                                prepare()
                            }
                            if (cantanswer != null) {
                                cantanswer!!.isLooping = false
                            }
                        }

                        // The network prompt plays once on ICE failure; its completion closes the
                        // screen.
                        if (network_notgood == null) {

                            network_notgood = MediaPlayer().apply {
                                setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                        .build()
                                )
                                setDataSource(resources.openRawResourceFd(R.raw.network_notgood))
                                prepare()
                            }
                            if (network_notgood != null) {
                                network_notgood!!.isLooping = false
                            }
                        }
                        // The connecting sound is prepared on the voice-call stream and set to
                        // loop.
                        if (rtcconnetingsound == null) {
                            rtcconnetingsound = MediaPlayer().apply {
                                setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                        .build()
                                )
                                setDataSource(resources.openRawResourceFd(R.raw.rtc_conneting))
                                prepare()
                            }
                        }

                        if (rtcconnetingsound != null) {
                            rtcconnetingsound!!.isLooping = true
                        }
                    }

                }
            }.start()
        }catch (e:Exception){
            e.printStackTrace()
        }

        Logd("isBluetoothScoOn = ${am!!.isBluetoothScoOn}",false)
        Logd("init am mode = ${am!!.mode}",false)
        Logd("init am ringermode = ${am!!.ringerMode}",false)
        // The mode is saved before any change below.
        init_am_mode = am!!.mode
        try {
            // The caller switches to communication mode at once; the callee switches when pressing
            // answer, so RingSoundRing's ringtone mode holds until then.
            if (CALL_STATE == STATE.CALLOUT_STATE) {
                am!!.mode = AudioManager.MODE_IN_COMMUNICATION
                am!!.isSpeakerphoneOn = false
            }
            Logd("am!!.STREAM_VOICE_CALL = ${am!!.getStreamVolume(AudioManager.STREAM_VOICE_CALL)}", false)
            Logd("am!!.STREAM_MUSIC = ${am!!.getStreamVolume(AudioManager.STREAM_MUSIC)}", false)
        }catch (e:Exception){
            Logd("set am error = ${e.message}", false)
        }

        // A missing microphone permission is requested; a denial shows a notice, but the call
        // continues.
        if (!PermissionHelper.hasPermissions(this, android.Manifest.permission.RECORD_AUDIO)){
            try {
                PermissionHelper.requestPermission(this, android.Manifest.permission.RECORD_AUDIO) { isGranted, message ->
                    if (isGranted) {
                        runOnUiThread {
                            binding!!.singleCallPermissionText.visibility = View.GONE
                        }
                    } else {
                        runOnUiThread {
                            binding!!.singleCallPermissionText.visibility = View.VISIBLE
                            binding!!.singleCallPermissionText.text = getText(R.string.rtc_no_mic_permission_text)
                            Toast.makeText(this, R.string.rtc_no_mic_permission, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // The stored login JSON supplies the employee id for the MQTT client; a parse failure
        // lands in the catch and leaves mqttClient null.
        var prefs: SharedPreferences? = null
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE)
        var loginTO: String? = prefs!!.getString("login", "")
        try {
            var jsonObj = JSONObject(loginTO)
            var emp: EmpTO = EmpTO(jsonObj)
            if (emp.getEmpid() != null) {
                AppConfig.Static.setEmpTO(emp)
            }

            // The server helper is created on first use and kept in AppConfig; its voipBorker
            // value becomes the broker URL.
            if (AppConfig.Static.getServerHelper() == null){
                AppConfig.Static.setServerHelper(ServerHelper(context = this))
            }
            AppConfig.Static.setVoip_mqtt_url(AppConfig.Static.getServerHelper()!!.voipBorker)

            Logd("Debug = ${BuildConfig.BUILD_TYPE.contains("debug")} ; voip mqtt_url = ${AppConfig.Static.getVoip_mqtt_url()}",true)
            if (!busyMode){
                // CALL_STATE!! throws when the intent had no state, which also lands in the catch
                // and leaves mqttClient null.
                mqttClient = MQTTService(applicationContext,this, rtcTO, AppConfig.Static.getEmpTO()!!.getEmpid(), CALL_STATE!! == STATE.CALLOUT_STATE)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }



        // All three function buttons start inactive: speaker off, video off, microphone not muted.
        binding!!.singleCallFunctionSpeaker.isActivated = false
        binding!!.singleCallFunctionVideo.isActivated = false
        binding!!.singleCallFunctionMute.isActivated = false

        when (CALL_STATE) {
            STATE.CALLIN_STATE -> {

                // An incoming call rings only when it was not already answered from the
                // notification.
                runOnUiThread {
                    binding!!.singleCallNameText.text = CallerName
                    if (!isAnswer) {
                        RingSoundRing(true) //開始響鈴
                    }

                }

                // Profile images load on a background thread and are set on the UI thread; any
                // failure to open or decode is logged and the layout's default image stays.
                if (CallerImg != ""){
                    object : Thread() {
                        override fun run() {
                            try {
                                val url = URL(CallerImg)
                                val myimg = BitmapFactory.decodeStream(url.openStream())
                                runOnUiThread {
                                    binding!!.singleCallImg.setImageBitmap(myimg)
                                }
                            }catch (e:Exception){
                                Logd("Caller profile img error : ${e.message}",true)
                            }

                        }
                    }.start()
                }
            }

            STATE.CALLOUT_STATE -> {
                runOnUiThread {
                    binding!!.singleCallAnswerBtn.visibility = View.GONE
                    binding!!.singleCallNameText.text = CalleeName
                }

                if (CalleeImg != ""){
                    object : Thread() {
                        override fun run() {
                            try {
                                val url = URL(CalleeImg)
                                val myimg = BitmapFactory.decodeStream(url.openStream())
                                runOnUiThread {
                                    binding!!.singleCallImg.setImageBitmap(myimg)
                                }
                            }catch (e:Exception){
                                Logd("Callee profile img error : ${e.message}",true)
                            }

                        }
                    }.start()
                }
            }
            else -> {}
        }


        // The answer button jitters until answered; the answer paths clear the animation.
        if (!isAnswer) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.jitter)
            binding!!.singleCallAnswerBtn.startAnimation(animation)
        }

        // With a Bluetooth device, active means speaker with SCO off, and inactive routes back to
        // the chosen device. Without one, it only toggles speakerphone and keeps SCO off.
        binding!!.singleCallFunctionSpeaker.setOnClickListener { view ->
            view.isActivated = !view.isActivated

            soundAdj_count ++
            Logd("Speaker avtive = ${view.isActivated}, @SoundAdj_${soundAdj_count}", true)

            if(isBluetoothHeadset) {
                if(view.isActivated) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            am!!.clearCommunicationDevice()
                        }
                        am!!.stopBluetoothSco()
                        am!!.setBluetoothScoOn(false)
                        am!!.isSpeakerphoneOn = true
                    } catch (e:Exception){
                        Logd("Speaker switch error = ${e.message}",true)
                    }
                } else {
                    if (Build.VERSION.SDK_INT>=31){
                        // selectedDevice is non-null here, because isBluetoothHeadset is only set
                        // after BLESetting selected a device.
                        am!!.setCommunicationDevice(selectedDevice!!)
                    }
                    am!!.startBluetoothSco()
                    am!!.setBluetoothScoOn(true)
                    am!!.isSpeakerphoneOn = false
                }
            } else {
                setSpeakerphoneOn(view.isActivated)
                am!!.stopBluetoothSco()
                am!!.setBluetoothScoOn(false)
            }
        }

        // Activated means muted: the button state goes straight to isMicrophoneMute.
        binding!!.singleCallFunctionMute.setOnClickListener { view ->
            view.isActivated = !view.isActivated
            soundAdj_count ++
            Logd("Microphone avtive = ${view.isActivated}, @SoundAdj_${soundAdj_count}", true)
            setMicrophone(view.isActivated)

        }

        // The state flips before the dialog opens; NO, or a missing camera permission, flips it
        // back so the button still matches the view.
        binding!!.singleCallFunctionSwitch.setOnClickListener { view ->
            Logd("Press Switch video/camera btn, video = ${view.isActivated}", true)

            view.isActivated = !view.isActivated

            if (view.isActivated) {
                if (PermissionHelper.hasPermissions(this, android.Manifest.permission.CAMERA)){
                    DialogHelper.confirm(
                        this,
                        android.R.drawable.ic_dialog_alert,
                        getString(R.string.notice),
                        getString(R.string.rtc_confirm_open_video),
                        getString(R.string.YES),
                        getString(R.string.NO)
                    ) { isPositive, which ->
                        when(isPositive){
                            true ->{
                                runOnUiThread {
                                    binding!!.remoteVideo.visibility = View.VISIBLE
                                    binding!!.localVideo.visibility = View.VISIBLE
                                    binding!!.localVideo.setZOrderMediaOverlay(true)
                                    binding!!.singleCallingText.visibility = View.GONE
                                    binding!!.singleCallNameText.visibility = View.GONE
                                    binding!!.singleCallTimerText.visibility = View.GONE
                                    binding!!.singleCallImg.visibility = View.GONE
                                    binding!!.singleCallFunction2Linear.visibility = View.VISIBLE
                                    binding!!.singleCallFunctionVideo.isActivated = true
                                }

                                // Publishing lets the peer run the same switch through its
                                // SwitchToVideo handler.
                                mqttClient!!.publishSwitchToVideo()
                                startCamera()
                                isCameraOpen = true
                            }else ->{
                                view.isActivated = !view.isActivated
                            }
                        }
                    }
                } else {
                    Toast.makeText(this,R.string.rtc_no_camera_permission, Toast.LENGTH_SHORT).show()
                    view.isActivated = !view.isActivated
                }
            }else{
                DialogHelper.confirm(
                    this,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    getString(R.string.rtc_confirm_close_video),
                    getString(R.string.YES),
                    getString(R.string.NO)
                ) { isPositive, which ->
                    when(isPositive){
                        true ->{
                            runOnUiThread {
                                binding!!.remoteVideo.visibility = View.GONE
                                binding!!.localVideo.visibility = View.GONE
                                binding!!.singleCallingText.visibility = View.VISIBLE
                                binding!!.singleCallNameText.visibility = View.VISIBLE
                                binding!!.singleCallTimerText.visibility = View.VISIBLE
                                binding!!.singleCallImg.visibility = View.VISIBLE
                                binding!!.singleCallFunction2Linear.visibility = View.GONE
                                binding!!.singleCallFunctionVideo.isActivated = false
                            }

                            mqttClient!!.publishSwitchToAudio()
                            stopCamera()
                            binding!!.localVideo.visibility = View.GONE
                        }else ->{
                            view.isActivated = !view.isActivated
                        }
                    }
                }
            }
        }

        // Toggles only the local camera, without telling the peer.
        binding!!.singleCallFunctionVideo.setOnClickListener { view ->
            if (view.isActivated) {
                stopCamera()
            }else{
                startCamera()
            }
            view.isActivated = !view.isActivated
        }

        binding!!.singleCallFunctionReverscam.setOnClickListener { view ->
            switchCamera()
        }


        // Switches to communication mode, reports Answer, stops ringing and, once the broker is
        // connected, publishes the answer and joins; before that, ConnectState does the publish
        // and join.
        binding!!.singleCallAnswerBtn.setOnClickListener { view ->
            Logd("Press answer btn", true)
            am!!.mode = AudioManager.MODE_IN_COMMUNICATION
            WriteLogToServer()

            SendVoipMsg("Answer") //上報接聽
            isAnswer = true
            runOnUiThread {
                RingSoundRing(false) //停止RingSoundRing
                rtcConnectingSound(true) //開始播放 Rtcconnetingsound
            }

            if (isMQTTConnected) {
                mqttClient!!.publishCalleeAnswer()
                connectRTCView(ChatId!!,Caller!!,Callee!!)
            }

            runOnUiThread {
                binding!!.singleCallFunctionLinear.visibility = View.VISIBLE
                if (isVideoActivate){
                    binding!!.singleCallFunctionSwitch.visibility = View.VISIBLE
                }

                binding!!.singleCallAnswerBtn.clearAnimation()
                binding!!.singleCallAnswerBtn.visibility = View.GONE
            }

        }

        // Before the peer connects this is a decline (incoming) or a cancel (outgoing, not busy);
        // after it, a hang-up. isHangUp also suppresses the later Disconnect report.
        binding!!.singleCallHangupBtn.setOnClickListener { view ->
            Logd("Press hangup btn", true)
            isHangUp = true
            WriteLogToServer()

            if (!isVoipConnected) {
                when (CALL_STATE) {
                    STATE.CALLIN_STATE-> {
                        mqttClient!!.publishCalleeDecline()
                        Logd("send_decline",true)
                    }
                    STATE.CALLOUT_STATE-> {
                        if (!busyMode) {
                            mqttClient!!.publishCallerCancel()
                            SendVoipMsg("Cancel")
                            Logd("send_caller_cancel", true)
                        }
                    }
                    else -> {}
                }

                // startTimer runs in the same UI-thread block that sets isVoipConnected, so this
                // logs 0 here.
                Logd("Call time = ${(timer!!/1000).toInt()}",true)
            }else{
                when (CALL_STATE) {
                    STATE.CALLIN_STATE-> {
                        mqttClient!!.publishCalleeHangUp()
                        Logd("callee_hangup", true)
                    }
                    STATE.CALLOUT_STATE-> {
                        SendVoipMsg("HangUp")
                        mqttClient!!.publishCallerHangUp()
                        Logd("caller_hangup", true)
                    }
                    else -> {}
                }
            }
            finishCall()
        }
    }


    /**
     * Acts on am rather than the local lookup, so initView must have set am first.
     */
    private fun setSpeakerphoneOn(on: Boolean) {
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am!!.isSpeakerphoneOn = on
    }

    private fun setMicrophone(mute:Boolean) {
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am!!.isMicrophoneMute = mute
    }

    fun rtcConnectingSound(on:Boolean){
    }

    /**
     * Reads ICE servers saved under IceServer before building the client; a missing key leaves
     * iceServers null.
     */
    fun initWebRTC() {
        try {
            val pref = getSharedPreferences("IceServer", Context.MODE_PRIVATE)
            if (pref != null && pref.contains("IceServer")){
                this.iceServers = pref!!.getString("IceServer","")
                Logd("Get IceServer from sharedpreference", true)
            }
        }catch (e:Exception){
            Logd("Get IceServer from SharePreference fail = ${e.message}",true)
        }

        if (this.webRtcClient == null) {
            createWebRtcClient()
        }
    }

    /**
     * Only the callee creates the offer (see getSDPcallback). So on the callee, an incoming SDP of
     * type ANSWER is the caller answering, and on the caller, the SDP is the callee's offer.
     */
    fun processRTCData(data: String) {

        try {
            val msgJson = JSONObject(data)
            val msgtype = msgJson.getString("type")
            Logd("ProcessRTCData type = $msgtype", true)

            val msgpayload = Message().decode(msgJson)
            Logd("ProcessRTCData payload = $msgpayload", false)

            if (msgtype == Message()._SessionDescription) {
                // If this device never answered, the caller answered another device's offer: treat
                // the call as taken elsewhere and close.
                if (CALL_STATE == STATE.CALLIN_STATE && (msgpayload as SessionDescription).type == SessionDescription.Type.ANSWER) {
                    Logd("received_caller_sdp", true)
                    runOnUiThread {
                        RingSoundRing(false) //停止 Ringsound
                    }
                    if (!isAnswer) {
                        isOtherAnswer = true
                        runOnUiThread {
                            Toast.makeText(this@SingleCallActivtiy, R.string.rtc_other_has_answer_call, Toast.LENGTH_LONG).show()
                            finishCall()
                        }
                    } else {
                        webRtcClient!!.getAnswer(msgpayload, Caller!!)
                        runOnUiThread {
                            binding!!.singleCallStateText.visibility = View.VISIBLE
                            rtcConnectingSound(true)
                            binding!!.singleCallStateText.text = getString(R.string.rtc_call_connecting)
                        }
                    }
                } else if (CALL_STATE == STATE.CALLOUT_STATE) {
                    Logd("received_callee_sdp", true)
                    // Only the first offer is used; the answer is created and sent at once, and
                    // isGetOffered then changes what releaseMQTT sends.
                    if (!isGetOffered) {
                        webRtcClient!!.getOffer(msgpayload as SessionDescription, Callee!!)
                        webRtcClient!!.SendAnswer(Callee!!)
                        isGetOffered = true
                        runOnUiThread {
                            binding!!.singleCallStateText.visibility = View.VISIBLE
                            rtcConnectingSound(true)
                            binding!!.singleCallStateText.text = getString(R.string.rtc_call_connecting)
                        }
                    }
                }
            } else if (msgtype == Message()._IceCandidate) {
                // Candidates are tagged with the remote peer's id: Caller on the callee side,
                // Callee on the caller side.
                if (CALL_STATE == STATE.CALLIN_STATE) {
                    webRtcClient!!.getCandidate(msgpayload as IceCandidate, Caller!!)
                } else if(CALL_STATE == STATE.CALLOUT_STATE){
                    webRtcClient!!.getCandidate(msgpayload as IceCandidate, Callee!!)
                }
            }
        }catch(e:Exception){
            e.printStackTrace()
            Logd("processRTCData error ${e.message}",true)
        }
    }

    //connect RTC UI
    fun connectRTCView(ChatId:String,Caller:String,Callee: String) {
        // Builds the client if none exists, then joins with the Caller id. The callee calls this
        // when answering or when the broker connects after an answer.
        if (webRtcClient == null){
            webRtcClient = eTeamRtcClient(applicationContext,rootEglBase, peerConnectionParameters, this,this)
            Logd("Create WebRtcClient after answer btn", true)
        }

        if (webRtcClient != null) {
            webRtcClient!!.join(Caller)
            Logd("callee join", true)
        }
    }

    private fun createPeerConnectionParameters(){
        val displaySize = Point()
        windowManager.defaultDisplay.getSize(displaySize)
        // PeerConnectionParameters receive this 480 × 320 as video width and height.
        displaySize.set(480,320)

        peerConnectionParameters =
            PeerConnectionParameters(
                isVideoActivate,
                false,
                false,
                displaySize.x,displaySize.y,30,0,"VP8",true,false,0,"OPUS",false,false,
                false,true,false,false,false,false,true,false
            )
    }

    /**
     *
     * @param callback: success: Bool, iceserver: String?, errmsg: String?
     */
    fun getIceServer(callback: (Boolean,String?,String?) -> Unit){

        // Hands back the response's data array as a JSON string; both failure paths pass the error
        // text with success false.
        try {
            CoreBLL.getGoogleIceServer{ success, response, err ->
                if (success){
                    val json = JSONObject(response)
                    val arr = json.getJSONArray("data")
                    Logd("getIceServerViaGoogleApi return = ${arr}",false)
                    callback(true, arr.toString(),null )

                }else{
                    callback(false,null,err)
                }

            }
        }catch (e: Exception){
            Logd("getIceServer = ${e.message}", true)
            callback(false,null,e.message)
        }
    }



    /**
     * Builds the parameters and the EGL context, then the client with or without the stored ICE
     * servers. The camera is started and stopped once right after; an exception from that shows
     * the no-permission toast.
     */
    private fun createWebRtcClient() {
        createPeerConnectionParameters()
        rootEglBase = EglBase.create()

        if (iceServers == null || iceServers!!.length == 0){
            Logd("Using Local Default IceServer", true)
            webRtcClient = eTeamRtcClient(applicationContext,rootEglBase, peerConnectionParameters, this,this)
        }else{
            Logd("Using Api IceServer", true)
            if (webRtcClient == null){
                webRtcClient = eTeamRtcClient(applicationContext,rootEglBase, peerConnectionParameters, this,this, iceServers)
            }
        }


        Logd("Create WebRtcClient at init", true)

        try {
            startCamera()
            stopCamera()
        }catch (e: Exception){
            e.printStackTrace()
            runOnUiThread {
                Toast.makeText(this@SingleCallActivtiy, R.string.rtc_no_permission, Toast.LENGTH_LONG).show()
            }
        }
    }

    //RTCListeners of WebTRCClient
    override fun getSDPcallback(sdp: SessionDescription?) {
        // Local SDP is published by type: an offer on the callee's SDP topic, an answer on the
        // caller's. Null and other types are dropped.
        if (sdp == null){
            return
        }

        try {
            val sdptype = sdp?.type?.canonicalForm()
            if (sdptype == "offer") {
                val obj = Message(sdp).encode()
                Logd("Create local SDP offer", true)
                Logd("Create local SDP offer = $obj",false)

                if (mqttClient != null) {
                    mqttClient!!.publishCalleeSDP(obj.toString())
                    Logd("send_callee_sdp", true)
                }
            } else if (sdptype == "answer") {
                val obj = Message(sdp).encode()
                Logd("Create local SDP answer", true)
                Logd("Create local SDP answer = $obj",false)

                if (mqttClient != null) {
                    mqttClient!!.publishCallerSDP(obj.toString())
                    Logd("send_caller_sdp", true)
                }
            }
        }catch (e:Exception){
            Logd("getSDPcallback Error : ${e.message}",true)
        }
    }

    /**
     * Every local candidate is published on the ICE topic; failures, including a null mqttClient,
     * are only logged.
     */
    override fun getICEscallback(ice: IceCandidate?) {
        try {
            val obj = Message(ice).encode()
            Logd("Create local ice", false)
            Logd("Create local ice = $obj", false)
            mqttClient!!.publishICE(obj.toString())
        }catch (e:Exception){
            Logd("getICEscallback Error : ${e.message}",true)
        }
    }

    /**
     * Initialises the local renderer on the shared EGL context, fitted and mirrored, then hands it
     * to webRtcClient.startCamera; errors are logged, not thrown.
     */
    private fun startCamera() {
        try {
            localSurfaceViewRenderer!!.init(rootEglBase!!.eglBaseContext,null)
            localSurfaceViewRenderer!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
            localSurfaceViewRenderer!!.setZOrderMediaOverlay(true)
            localSurfaceViewRenderer!!.setEnableHardwareScaler(false)
            localSurfaceViewRenderer!!.setMirror(true)
            localSurfaceViewRenderer!!.background = null
            webRtcClient!!.startCamera(localSurfaceViewRenderer!!,0)
        }catch (e:Exception){
            Logd("Start Camera Error : ${e.message}",true)
            e.printStackTrace()
        }
    }

    /**
     * Closes the camera and releases the local renderer so a later startCamera can initialise it
     * again.
     */
    private fun stopCamera() {
        try {
            webRtcClient?.closeCamera()

            if (localSurfaceViewRenderer != null){
                localSurfaceViewRenderer!!.clearImage()
                localSurfaceViewRenderer!!.release()
            }
        }catch (e:Exception){
            e.printStackTrace()
            Logd("StopCamera Error : ${e.message}",true)
        }
    }

    /**
     * The null checks matter because releaseRTCResource may already have nulled these fields.
     */
    private fun releaseViewRenderer(){
        if (localSurfaceViewRenderer != null){
            localSurfaceViewRenderer!!.clearImage()
            localSurfaceViewRenderer!!.release()
        }

        if (remoteSurfaceViewRenderer != null){
            remoteSurfaceViewRenderer!!.clearImage()
            remoteSurfaceViewRenderer!!.release()
        }
    }

    private fun switchCamera(){
        if (webRtcClient != null) {
            try {
                webRtcClient!!.switchCamera()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    /**
     * Implementation of [RtcListener] methods.
     */
    override fun onAddRemoteStream(peerId: String, videoTrack: VideoTrack) {
        // Remote video is rendered only in video calls; audio tracks need no sink.
        debugConnectionState += "=>onAddRemoteStream"

        if (isVideoActivate){
            try {
                runOnUiThread {
                    try {
                        remoteSurfaceViewRenderer!!.init(rootEglBase!!.eglBaseContext,null)
                        remoteSurfaceViewRenderer!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
                        remoteSurfaceViewRenderer!!.setEnableHardwareScaler(false)
                        remoteSurfaceViewRenderer!!.setMirror(true)
                        remoteSurfaceViewRenderer!!.background = null

                        videoTrack.addSink(remoteSurfaceViewRenderer)
                    }catch (e: java.lang.Exception) {
                        Logd("RTC Add RemoteStream Error : ${e.message}",true)
                        e.printStackTrace()
                        Toast.makeText(this@SingleCallActivtiy, R.string.rtc_no_permission, Toast.LENGTH_LONG).show()
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    override fun onRemoveRemoteStream(peerId: String) {
        debugConnectionState += "=>RemoveRemoteStream"
        if (isVideoActivate){
            try {
                runOnUiThread {
                    if (remoteSurfaceViewRenderer != null){
                        remoteSurfaceViewRenderer!!.release()
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Signalling states are only logged and added to the debug chain.
     */
    override fun onRTCConnectionState(signalingState: PeerConnection.SignalingState?) {
        Logd("RTC State = ${signalingState}" ,true)
        debugPCState += "=>${signalingState}"
    }

    override fun onRTCICEGatheringState(iceGatheringState: PeerConnection.IceGatheringState?) {
        debugICEState += "=>>${iceGatheringState}"
    }

    /**
     * Drives the call UI: CONNECTED starts the timer and sets isVoipConnected; FAILED or CLOSED
     * reports HangUp (caller only) and closes; DISCONNECTED only logs.
     */
    override fun onRTCConnectionState(newState: PeerConnection.PeerConnectionState?) {
        Logd("RTC Connection State = ${newState}",true)
        debugPCState += "=>${newState}"

        when (newState) {
            PeerConnection.PeerConnectionState.CONNECTED -> {
                try {
                    Logd("peer_connected", true)
                    WriteLogToServer()

                    when (CALL_STATE) {
                        STATE.CALLIN_STATE -> {
                            runOnUiThread {
                                binding!!.singleCallStateText.visibility = View.GONE
                                // set!! needs the animator created in initView.
                                Waiting().StopWaiting(set!!,binding!!.singleCallWait)
                                rtcConnectingSound(false)
                                binding!!.singleCallFunctionLinear.visibility = View.VISIBLE
                                if (isVideoActivate){
                                    binding!!.singleCallFunctionSwitch.visibility = View.VISIBLE
                                }

                                binding!!.singleCallTimerText.visibility = View.VISIBLE

                                startTimer()
                                WaitAnswerCallRing(false) //關閉待接來電鈴聲
                                isVoipConnected = true
                            }
                        }
                        STATE.CALLOUT_STATE -> {
                            runOnUiThread {
                                binding!!.singleCallStateText.visibility = View.GONE
                                Waiting().StopWaiting(set!!,binding!!.singleCallWait)
                                rtcConnectingSound(false)
                                binding!!.singleCallFunctionLinear.visibility = View.VISIBLE
                                if (isVideoActivate) {
                                    binding!!.singleCallFunctionSwitch.visibility = View.VISIBLE
                                }
                                binding!!.singleCallAnswerBtn.clearAnimation()
                                binding!!.singleCallAnswerBtn.visibility = View.GONE
                                binding!!.singleCallTimerText.visibility = View.VISIBLE

                                WaitAnswerCallRing(false) //關閉待接來電鈴聲

                                startTimer()
                                isVoipConnected = true
                            }

                        }
                        else -> {}
                    }

                }catch (e:Exception){
                    Logd("RTCConnectionState fail = ${e.message}",true)
                }

            }

            PeerConnection.PeerConnectionState.FAILED, PeerConnection.PeerConnectionState.CLOSED -> {
                try {
                    if (CALL_STATE == STATE.CALLOUT_STATE){
                        SendVoipMsg("HangUp")
                    }

                    WriteLogToServer()

                    finishCall()
                }catch (e:Exception){
                    Logd("RTCConnectionState fail = ${e.message}",true)
                }
            }

            PeerConnection.PeerConnectionState.DISCONNECTED -> {
                try {
                    Logd("peer_disconnected", true)
                }catch (e:Exception){
                    Logd("RTCConnectionState fail = ${e.message}",true)
                }
            }

            else -> {}
        }
    }

    /**
     * ICE states are reported to the server as they change; the report names are fixed strings.
     */
    override fun onRTCICEConnectionState(newState: PeerConnection.IceConnectionState?) {
        Logd("RTC ICE State = ${newState}", true)
        debugICEState += "=>${newState}"
        try {
            when (newState){
                PeerConnection.IceConnectionState.CONNECTED -> {
                    SendVoipMsg("Connected")
                }

                PeerConnection.IceConnectionState.DISCONNECTED -> {
                    // Skipped after a hang-up on either side, since that disconnect is expected.
                    if (!isHangUp){
                        SendVoipMsg("Disconnect")
                    }
                }

                // Resources are freed first, then the network prompt plays, and its completion
                // closes the screen.
                PeerConnection.IceConnectionState.FAILED -> {
                    SendVoipMsg("FailDisconnect")

                    releaseRTCResource()

                    Logd("Play network_notgood",false)
                    runOnUiThread {
                        VoiceHint(network_notgood!!)
                        network_notgood!!.setOnCompletionListener {
                            finishCall()
                        }
                    }
                }

                PeerConnection.IceConnectionState.CLOSED -> {
                    finishCall()
                }
                else -> {}
            }
        }catch (e:Exception){
            Logd("onRTCICEConnectionState error = ${e.message}", true)
        }
    }

    override fun onRTCError(error: String?) {
        Logd("RTC Error = $error" ,true)
        debugConnectionState += "=>$error"
    }



    /**
     * starttime resets on each call, but the runnable is built only once, so a second call
     * restarts counting without a second loop. For example, 125000 ms elapsed shows 2 : 05.
     */
    fun startTimer(){
        starttime = System.currentTimeMillis() //current time
        if (this.runnable == null) {
            this.runnable = object : Runnable {
                override fun run() {
                    timer = System.currentTimeMillis() - starttime
                    val timer_value = (timer!! / 1000).toInt()

                    val minute = timer_value/60
                    val seconds = timer_value%60
                    Logd("timer = $minute:$seconds", false)

                    runOnUiThread {
                        binding!!.singleCallTimerText.text = String.format("%d : %02d", minute, seconds)
                    }
                    handler.postDelayed(this, 1000)
                }
            }
            if (this.runnable != null) {
                this.runnable!!.run()
            }
        }
    }

    /**
     * Reports a call event with elapsed whole seconds: timer 65432 sends 65. Without onTalking,
     * rtcTO's JSON is used.
     */
    fun SendVoipMsg(type:String,onTalking: RtcTO? = null){
        Logd("SendVoipMsg type = $type, timer = ${timer!!/1000}",true)
        val RtcJson = if (onTalking == null){
            rtcTO!!.rtcJson
        }else{
            onTalking.rtcJson
        }

        try {
            CoreBLL.sendVoipCallMsg(type, (timer!!/1000).toString(),RtcJson!!){ success, response ->
                if (success){
                    Logd("SendVoipMsg success",true)
                }else{
                    Logd("SendVoipMsg Error : $response",true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every message goes to logcat; only those marked needrecord enter the buffer sent to the
     * server.
     */
    fun Logd(msg: String, needrecord: Boolean){
        Log.d(TAG, msg)
        if (needrecord){
            val datetime = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            log += ("${datetime.format(formatter)} / $msg"+"\n")
        }
    }

    /**
     * Sends the three state chains followed by the whole buffered log; failures are only logged
     * locally.
     */
    fun WriteLogToServer(){
        val sourcelog = "[Voip Call Log]\npc:"+this.debugPCState+"\nice:"+this.debugICEState+"\nconn:"+this.debugConnectionState+"\n${log}"
        try {
            Log.d(TAG,"WriteLogToServer rtcTO = ${rtcTO}")
            CoreBLL.WriteLog(sourcelog,rtcTO!!){ success, response ->
                if (success){
                    Logd("Write Log success", false)
                }else{
                    Logd("Write Log Error : $response",false)
                }
            }
        }catch (e:Exception){
            Log.d(TAG,"WriteLogToServer error = ${e.message}")
        }

    }

    /**
     * 1. CAMERA PERMISSION
     * 2. GET CAMERA LIST
     * @return TRUE for CAMERA EXIST, FALSE otherwise
     */

    fun IsCameraAvailable():Boolean{
        // No camera permission returns false before the camera list is read; any exception also
        // gives false.
        try {
            Log.d(TAG,"Camera permission = ${PermissionHelper.hasPermissions(this,android.Manifest.permission.CAMERA)}")
            if (!PermissionHelper.hasPermissions(this,android.Manifest.permission.CAMERA)){
                return false
            }

            val cm = this.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            var cameralist = ""
            for (element in cm.cameraIdList){
                cameralist += "$element;"
            }
            Log.d(TAG,"cameralist = ${cameralist}")
            return cm.cameraIdList.size != 0
        }catch (e:Exception){
            return false
        }
    }

    /**
     * Maps the code to a label; ei and ea share one label. Unknown codes leave it blank, so the
     * text view keeps its old text.
     */
    fun ShowDeviceType(deviceType:String){
        var _deviceType : String = ""
        if (deviceType != ""){
            when(deviceType){
                "ip" ->{
                    _deviceType = getString(R.string.DeviceType_internal_computer)
                }
                "et" ->{
                    _deviceType = getString(R.string.DeviceType_ThinClient)
                }
                "ep" ->{
                    _deviceType = getString(R.string.DeviceType_external_computer)
                }
                "ei" ->{
                    _deviceType = getString(R.string.DeviceType_phone)
                }
                "ea" ->{
                    _deviceType = getString(R.string.DeviceType_phone)
                }
            }

            runOnUiThread {
                if (!_deviceType.isNullOrBlank()){
                    binding!!.singleCallDeviceText.text = "${getString(R.string.DeviceType_from)}${_deviceType}"
                }
            }
        }
    }

}
