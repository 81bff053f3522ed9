/*
 * Runs the screen for one SIP voice call, outgoing or incoming, with WebRTC media underneath.
 * onCreate reads the call description and direction from the launching intent, starts the
 * websocket service, and registers a receiver for its broadcasts. Once camera and audio
 * permissions are granted it builds an RTCClient. Gateway events arriving through that receiver
 * drive signaling: registration starts an outgoing offer or waits for an incoming one, offer and
 * answer SDPs go to the client, and hangup codes end the call. Commands such as hangup, decline,
 * answer SDP and ICE candidates go back to the service as package-limited broadcasts. Flags like
 * is_answer, ws_open and isGetOffer let answering succeed in whatever order the button press,
 * socket, offer and client arrive, and CloseCall is the shared teardown.
 */
package com.miroto.eteam.voip

import android.animation.AnimatorSet
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivitySingleCallActivtiyBinding
import com.miroto.eteam.service.CallingForegroundService
import com.miroto.eteam.util.LocaleHelper
import com.miroto.eteam.util.Waiting
import java.io.InputStream
import java.io.Serializable
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.ui.dialog.DialogHelper
import tw.com.dalvelio.appstore.util.AppConfig

/**
 * Each instance handles one call whose direction comes from the state extra. AppConfig.is_Call and
 * AppConfig.caller are process-wide flags: this activity sets them when the call starts or is
 * accepted, and clears them in CloseCall, on ICE disconnect and in onDestroy.
 */
class RTCActivity : AppCompatActivity() {
    lateinit var binding: ActivitySingleCallActivtiyBinding

    var sessionID: Long = 0
    var handleID: Long = 0
    /**
     * JSON array text read from the IceServer shared preference in init. When non-empty it is
     * parsed with JSONArray and given to RTCClient; otherwise the client is built without servers.
     */
    var iceServers: String? = null
    /**
     * Becomes true the first time a service broadcast carries a ws_open key, and nothing here
     * resets it. After answering, the hangup button sends hangup only while it is true, and the
     * answer button answers at once only while it is true.
     */
    var ws_open: Boolean = false

    /**
     * Parsed from the sipcall extra. Its rtcJson text is forwarded to the websocket service, and
     * its names, extensions and image addresses fill the screen and the foreground service. Most
     * uses dereference it with !!, so it is expected to be set once onCreate has read the intent.
     */
    var sipcall: SipTO? = null

    /**
     * Both receivers are registered as not exported and are unregistered together in CloseCall.
     * jettyWSBroadcast is registered only when still null, so initWebSocket adds it at most once.
     */
    var jettyWSBroadcast: BroadcastReceiver? = null
    var cancelBroadcastReceiver: BroadcastReceiver? = null
    private lateinit var view: ConstraintLayout

    /**
     * Copied from service broadcasts that carry these keys. Each success reply's transaction field
     * is compared against request_transaction and attach_transaction.
     */
    var request_transaction: String = ""
    var attach_transaction: String = ""
    var register_transaction: String = ""

    /**
     * isGetOffer and offerSDP keep an incoming offer that came before rtcClient existed, so
     * onCameraAndAudioPermissionGranted can apply it after building the client. answerSDP holds
     * the callee's answer taken from a progress or accepted event.
     */
    var isGetOffer = false
    var offerSDP: SessionDescription? = null
    var answerSDP: SessionDescription? = null

    /**
     * action holds the action extra; "answer" means the call was accepted from the notification.
     * rtcEvent and sipEvent build trails of every ICE state and SIP event name joined by arrows,
     * for example "registered=>incomingcall=>". They appear in the debug dialog and in every
     * server log upload.
     */
    var action: String = ""
    var rtcEvent: String = ""
    var sipEvent: String = ""

    /**
     * is_answer becomes true once the user accepts an incoming call, from the button or the
     * notification. While it is true, the arrival of the offer or the creation of the client
     * triggers AnswerCall. been_declined is read only by the hangup-200 branch; while it is true,
     * that branch neither sends hangup nor closes.
     */
    private var is_answer: Boolean = false
    private var is_decline: Boolean = false
    private var been_declined = false
    /**
     * Taken from the state extra, and left as CALLIN_STATE when the extra is absent. The when
     * blocks here act only on CALLIN_STATE and CALLOUT_STATE; every other value falls to their
     * empty or logging default branch.
     */
    var state: STATE = STATE.CALLIN_STATE

    enum class STATE {
        CALLIN_STATE,
        CALLOUT_STATE,
        CALLING,
        TALKING,
        HANGUP
    }

    /**
     * Created in onCameraAndAudioPermissionGranted and null until permissions are granted.
     * Signaling handlers therefore null-check it before handing it SDPs.
     */
    private var rtcClient: RTCClient? = null

    /**
     * Resolved on first use, which is the speaker toggle or initAudioDevice, both after the
     * activity has a context.
     */
    private val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private var isMute = false
    /**
     * The speaker button flips this flag and the speakerphone together. WaitAnswerCallRing
     * switches the speakerphone off without touching the flag.
     */
    private var inSpeakerMode = true
    private var keepalive = true
    /**
     * Set by the accepted event on outgoing calls and by ICE CONNECTED. answerTimeout reads it
     * three seconds after answering to decide whether to show the failure dialog.
     */
    private var isVoipConnected = false
    /**
     * Set by initAudioDevice when a Bluetooth headset is chosen and routing throws nothing.
     */
    private var isBluetoothHeadset = false
    /**
     * Timer(true) runs its task on a daemon thread. calltime counts the ticks that startTimer
     * schedules every 1000 ms, which are elapsed call seconds.
     */
    var timertask: TimerTask? = null
    var timer: Timer = Timer(true)
    var calltime: Int = 0

    private val sdpObserver = AppSdpObserver()

    /**
     * Assigned only by answerTimeout, so a call that is never answered leaves it uninitialized;
     * onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var job: Job
    /**
     * Animation returned by Waiting().StartWaiting in initAudioDevice. The accepted and CONNECTED
     * handlers pass it back to StopWaiting with !!, so they rely on initAudioDevice having run
     * first.
     */
    var set: AnimatorSet? = null

    val TAG = "RTCActivity"

    /**
     * Timestamped lines from Logd calls with needrecord true. The text is never trimmed, and each
     * WriteLogToServer sends all of it again.
     */
    private var log: String = ""

    //Media Resources
    var ringsound: MediaPlayer? = null
    /**
     * The prompt players are created on a background thread by initMedia, so they can still be
     * null when signaling events first try to use them.
     */
    var busycall: MediaPlayer? = null
    var cantanswer: MediaPlayer? = null
    var network_notgood: MediaPlayer? = null
    var rtc_connecting: MediaPlayer? = null
    /**
     * Remembers a start request for the connecting tone made before rtc_connecting was prepared;
     * initMedia plays the tone once the player exists.
     */
    var is_rtc_connecting: Boolean = false

    var waitsound: MediaPlayer? = null

    /**
     * Passes the base context through LocaleHelper.onAttach before anything else, so resource
     * lookups in this activity use the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        Log.d(TAG, "attachBaseContext")
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * The step order matters. init reads the ICE servers and registers the cancel receiver before
     * the permission check may build rtcClient. sipcall is parsed before the state branch
     * dereferences it. The action extra is read after the permission check, so an answer from the
     * notification is completed later by the incomingcall event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySingleCallActivtiyBinding.inflate(layoutInflater)
        val view = binding.root
        this.view = view
        setContentView(view)

        init()
        // Returns at once; the players are prepared on a separate thread.
        initMedia()
        // If both permissions are already granted, this builds rtcClient right away, before the
        // intent extras are read. Otherwise the client is built later from
        // onRequestPermissionsResult.
        checkCameraAndAudioPermission()
        try {
            // Runs before the state extra is read below, so the mode chosen inside sees the
            // default CALLIN_STATE.
            initAudioDevice()
        } catch (e: Exception) {
            Logd("initAudioDevice error = ${e.message}", true)
        }

        if (intent.extras != null) {
            if (intent.hasExtra("sipcall")) {
                try {
                    // If SipTO parsing throws, sipcall stays null and the websocket service is not
                    // started.
                    val s = intent.getStringExtra("sipcall")!!
                    sipcall = SipTO(s)
                    Log.d(TAG, "sipcall = ${sipcall!!.rtcJson}")
                    initWebSocket()
                } catch (e: Exception) {
                    Log.d(TAG, "intent parse sipTO error = ${e.message}")
                }
            }

            if (intent.hasExtra("state")) {
                // On API 33 and above the typed getSerializableExtra overload is used. Older
                // releases use the untyped call and cast the result to STATE.
                state = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getSerializableExtra("state", STATE::class.java) as STATE
                } else {
                    intent.getSerializableExtra("state")!! as STATE
                }

                Log.d(TAG, "state = $state")

                when (state) {
                    // Outgoing call: marks the process as in a call and shows the callee name over
                    // the extension with dashes removed, so "12-34" is shown as "1234". A null
                    // extension gives an empty second line.
                    STATE.CALLOUT_STATE -> {
                        AppConfig.is_Call = true
                        AppConfig.caller = sipcall!!.Caller!!

                        runOnUiThread {
                            if (sipcall != null) {
                                val callee = if (sipcall!!.CalleeExt != null) {
                                    sipcall!!.CalleeExt!!.replace("-", "")
                                } else {
                                    ""
                                }
                                binding.singleCallNameText.text =
                                    sipcall!!.CalleeName + "\n" + callee
                            }

                            binding.singleCallStateText.visibility = View.VISIBLE
                            binding.singleCallAnswerBtn.visibility = View.GONE
                            binding.singleCallStateText.text = getString(R.string.rtc_call_establishing)
                            binding.singleCallFunctionLinear.visibility = View.VISIBLE
                        }

                        try {
                            // Starts the connecting prompt. If the player is not ready yet,
                            // rtcConnectingSound stores the request for initMedia to replay.
                            rtcConnectingSound(true)
                        } catch (e: Exception) {
                            Logd("rtcConnectingSound error = ${e.message}", true)
                        }

                        //CalleeImage
                        if (!sipcall!!.CalleeImageUid.isNullOrEmpty()) {
                            // The image download cannot run on the main thread, so it is fetched
                            // and decoded on a plain thread and handed to the UI through
                            // runOnUiThread. Any failure is only logged and the default picture
                            // stays.
                            object : Thread() {
                                override fun run() {
                                    try {
                                        val url = URL(sipcall!!.CalleeImageUid)
                                        val inputStream: InputStream = url.openStream()
                                        val bitmap = BitmapFactory.decodeStream(inputStream)
                                        runOnUiThread(SingleCallImageRunnable(this@RTCActivity, bitmap))
                                    } catch (e: Exception) {
                                        Logd("Callee profile img error : ${e.message}", true)
                                    }
                                }
                            }.start()
                        }
                    }

                    // Incoming call: the same as the outgoing branch but with the caller's name,
                    // extension and image. The state text and buttons keep their layout defaults
                    // until the user answers.
                    STATE.CALLIN_STATE -> {
                        AppConfig.is_Call = true
                        AppConfig.caller = sipcall!!.Caller!!

                        runOnUiThread {
                            if (sipcall != null) {
                                val caller = if (sipcall!!.CallerExt != null) {
                                    sipcall!!.CallerExt!!.replace("-", "")
                                } else {
                                    ""
                                }
                                binding.singleCallNameText.text =
                                    sipcall!!.CallerName + "\n" + caller
                            }
                        }

                        // Loads the caller's picture on a worker thread, the same way as for
                        // outgoing calls, but through the refresh runnable.
                        if (!sipcall!!.CallerImageUid.isNullOrEmpty()) {
                            object : Thread() {
                                override fun run() {
                                    try {
                                        val url = URL(sipcall!!.CallerImageUid)
                                        val inputStream: InputStream = url.openStream()
                                        val bitmap = BitmapFactory.decodeStream(inputStream)
                                        runOnUiThread(SingleCallImageRefreshRunnable(this@RTCActivity, bitmap))
                                    } catch (e: Exception) {
                                        Logd("Callee profile img error : ${e.message}", true)
                                    }
                                }
                            }.start()
                        }
                    }

                    else -> {}
                }
            }

            if (intent.hasExtra("action")) {
                action = "${intent.getStringExtra("action")}"
                Logd("action = $action", true)

                // Accepted from the notification. is_answer is set here after the permission check
                // has already run, so AnswerCall happens when the incomingcall event brings the
                // offer, or when a pending permission grant builds the client. The pressed state
                // only mirrors the button visually.
                if (action == "answer") {
                    Logd("Press Answer from Notification", true)
                    is_answer = true
                    AppConfig.is_Call = true
                    AppConfig.caller = sipcall!!.Caller!!
                    binding.singleCallAnswerBtn.isPressed = true
                    // Starts the three-second check that shows a failure dialog if the media has
                    // not connected by then.
                    answerTimeout()
                }
            }
        }

        try {
            // Shows the calling foreground service with the party name for this direction. A
            // failure is logged without being recorded.
            ForegroundService(true)
        } catch (e: Exception) {
            Logd("Start ForegroundService error = ${e.message}", false)
        }

        binding.singleCallFunctionSpeaker.setOnClickListener {
            // Click listeners run on the main thread, where runOnUiThread executes its block at
            // once, so the flag, the button state and the speakerphone change together.
            if (inSpeakerMode) {
                inSpeakerMode = false
                binding.singleCallFunctionSpeaker.isActivated = false

                runOnUiThread {
                    audioManager.isSpeakerphoneOn = false
                }

            } else {
                inSpeakerMode = true
                binding.singleCallFunctionSpeaker.isActivated = true

                runOnUiThread {
                    audioManager.isSpeakerphoneOn = true
                }
            }
        }

        binding.singleCallFunctionMute.setOnClickListener {
            if (isMute) {
                isMute = false
                binding.singleCallFunctionMute.isActivated = false
            } else {
                isMute = true
                binding.singleCallFunctionMute.isActivated = true
            }

            // Muting disables the local audio track.
            rtcClient?.enableAudio(!isMute)
        }

        // Before answering, an outgoing call sends hangup and an incoming call sends decline.
        // After answering, hangup is sent only if the socket has opened. CloseCall runs in every
        // case, even when sending throws.
        binding.singleCallHangupBtn.setOnClickListener {
            Logd("Press hangup, isAnswer = $is_answer", true)
            try {
                if (!is_answer) {
                    when (state) {
                        STATE.CALLOUT_STATE -> {
                            //hangup call-out
                            sendHangUp()
                        }
                        STATE.CALLIN_STATE -> {
                            //decline call-in
                            sendDecline()
                        }
                        else -> {
                        }
                    }
                } else {
                    if (ws_open) {
                        sendHangUp()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "single_call_hangup_btn send Hanup error = ${e.message}")
            }

            CloseCall()
        }

        // Hides the answer control and stops the ring-back tone. For an incoming call not yet
        // accepted, it sets is_answer and answers at once only when the socket is open and the
        // client already holds the remote offer. Otherwise AnswerCall is left to the incomingcall
        // event or to client creation.
        binding.singleCallAnswerBtn.setOnClickListener {
            Logd("Press Answer", true)

            runOnUiThread {
                binding.singleCallStateText.visibility = View.GONE

                binding.singleCallFunctionLinear.visibility = View.VISIBLE
                binding.singleCallAnswerBtn.visibility = View.GONE
                WaitAnswerCallRing(false)
                updateAnswerUI()
            }

            when (state) {
                STATE.CALLIN_STATE -> {
                    Logd("isAnswer = $is_answer", true)
                    if (!is_answer) {
                        is_answer = true
                        AppConfig.is_Call = true
                        AppConfig.caller = sipcall!!.Caller!!

                        try {
                            if (ws_open) {
                                // The remote description is the incoming offer. Creating an answer
                                // before it is set has nothing to answer, so the call is deferred.
                                if (rtcClient?.remoteSessionDescription != null) {
                                    AnswerCall()
                                    Logd("AnswerCall at press answer btn", true)
                                } else {
                                    Logd("AnswerCall later", false)
                                }
                            } else {
                                Logd("AnswerCall later", false)
                            }
                        } catch (e: Exception) {
                            Logd("btn answer error = ${e.message}", true)
                        }

                        // Starts the timeout only on the first press, because is_answer guards
                        // this branch.
                        answerTimeout()
                    }
                }

                else -> {

                }
            }

            WriteLogToServer()
        }

        // Shows the SIP and ICE event trails. The dialog callback does nothing, so both buttons
        // only dismiss it.
        binding.debugBtn.setOnClickListener {
            it?.let {
                val msg = "sip:$sipEvent\n" + "ice:$rtcEvent"

                DialogHelper.confirm(
                    this,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    msg,
                    getString(R.string.YES),
                    getString(R.string.NO)
                ) { b: Boolean, result: String? -> }
            }
        }

        // Stops SipService once the call screen is up; AnswerCall stops it again when answering.
        stopService(Intent(this, SipService::class.java))
    }

    override fun onResume() {
        Logd("onResume", true)

        // Uploads the log on every resume, including the first one right after onCreate.
        WriteLogToServer()

        super.onResume()
    }

    /**
     * Starts the waiting animation, picks the audio mode, then routes call audio to the first
     * Bluetooth headset found. Exceptions in device listing or routing leave the default route and
     * are recorded.
     */
    fun initAudioDevice() {
        runOnUiThread {
            set = Waiting().StartWaiting(this, binding.singleCallWait)
        }

        //config audio setting
        audioManager.mode =
            if (state == STATE.CALLIN_STATE) AudioManager.MODE_RINGTONE else AudioManager.MODE_IN_COMMUNICATION

        var selectedDevice: AudioDeviceInfo? = null
        try {
            var availableDevices: List<AudioDeviceInfo>

            // API 31 (S) and later list communication devices directly. Older releases list every
            // output device, so wired and built-in outputs also pass through the loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                availableDevices = audioManager.availableCommunicationDevices
            } else {
                val availableOutputDevices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                availableDevices = availableOutputDevices.asList()
            }

            Logd("currentAvailableBLEDevices size = ${availableDevices.size}", false)
            // keep the first bluetooth headset found
            for (device in availableDevices) {
                // selectedDevice is reset to null after every non-Bluetooth entry, so it ends null
                // unless a BLE headset or SCO device breaks the loop. For example, [speaker, SCO
                // headset, earpiece] stops at the SCO headset.
                selectedDevice = device
                Logd("BLE Device = ${selectedDevice!!.productName}", false)
                Logd("BLE type = ${selectedDevice!!.type}", false)
                if (selectedDevice!!.type == AudioDeviceInfo.TYPE_BLE_HEADSET
                    || selectedDevice!!.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                ) {
                    break
                }
                selectedDevice = null
            }
        } catch (e: Exception) {
            Logd("BLE error = ${e.message}", true)
            selectedDevice = null
        }

        // On S and later the chosen device becomes the communication device; older releases start
        // Bluetooth SCO instead. isBluetoothHeadset is set whenever no exception is thrown,
        // whatever setCommunicationDevice returns.
        if (selectedDevice != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val setBLE = audioManager.setCommunicationDevice(selectedDevice!!)
                    Log.d(TAG, "Set BLE = $setBLE")
                } else {
                    audioManager.startBluetoothSco()
                }
                isBluetoothHeadset = true
            } catch (e: Exception) {
                Logd("setCommunicationDevice error = ${e.message}", false)
            }
        }

        Logd("BLESetting selected device = $selectedDevice", false)

        WriteLogToServer()
    }

    /**
     * Starts the websocket service with the call's rtcJson and registers the receiver that turns
     * its broadcasts into call progress. Gateway messages reach this class only through this
     * receiver, and they arrive on the main thread.
     */
    private fun initWebSocket() {
        try {
            val intent = Intent(this, JettyWSService::class.java).apply {
                putExtra("sipcall", "${sipcall!!.rtcJson}")
            }
            startService(intent)
            Logd("Start JettyWSService", true)
            WriteLogToServer()
        } catch (e: Exception) {
            Logd("Start JettyWSService error = ${e.message}", false)
        }

        if (jettyWSBroadcast == null) {
            Logd("register jettyWSBroadcast", true)
            jettyWSBroadcast = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    Logd("received jettyWSBroadcast", false)
                    if (intent != null) {
                        try {
                            Logd("received jettyWSBrocast", false)
                            // One broadcast may carry a result message, a ws_open marker and
                            // transaction ids. Each is checked on its own, in that order, inside
                            // one try, so a malformed result skips the later keys of that
                            // broadcast.
                            if (intent.extras!!.containsKey("result")) {
                                val msg = intent.extras!!.getString("result")
                                val jMsg = JSONObject(msg!!)
                                // The janus field selects the kind of message: success replies, a
                                // top-level hangup, plugin events, or custom message bodies.
                                when (jMsg.getString("janus")) {
                                    "success" -> {
                                        if (jMsg.getString("transaction") == request_transaction) {
                                        }

                                        if (jMsg.getString("transaction") == attach_transaction) {
                                            when (state) {
                                                STATE.CALLOUT_STATE -> {
                                                }

                                                else -> {
                                                }
                                            }
                                        }
                                    }

                                    "hangup" -> {
                                        // A top-level hangup always closes, with no code check,
                                        // unlike the plugin hangup event below.
                                        sipEvent += "hangup=>"
                                        WriteLogToServer()
                                        CloseCall()
                                    }

                                    "event" -> {
                                        var event: String? = null
                                        // The event name sits at plugindata.data.result.event. An
                                        // event message without plugindata leaves event null,
                                        // matches no branch, and is still logged and uploaded.
                                        if (jMsg.has("plugindata")) {
                                            val jEvent = jMsg.getJSONObject("plugindata")
                                                .getJSONObject("data")
                                                .getJSONObject("result")

                                            event = jEvent.getString("event")

                                            Logd("SIP Event = $event", true)

                                            sipEvent += "$event=>"

                                            when (event) {
                                                "registered" -> {
                                                    Log.d(TAG, "janus registered")

                                                    Log.d(TAG, "registered call state = $state")
                                                    when (state) {
                                                        // Outgoing calls start the offer only after the
                                                        // gateway reports registration, and only if
                                                        // rtcClient exists by then. The callee string is the
                                                        // target and CallSdpObserver receives the created
                                                        // offer.
                                                        STATE.CALLOUT_STATE -> {
                                                            Log.d(TAG, "janus callout")

                                                            if (rtcClient != null) {
                                                                Logd("rtcClient call", false)
                                                                try {
                                                                    rtcClient!!.call(
                                                                        "${sipcall!!.Callee}",
                                                                        CallSdpObserver()
                                                                    )
                                                                } catch (e: Exception) {
                                                                    Logd("rtcClient!!.call err = ${e.message}", false)
                                                                }
                                                            }
                                                        }

                                                        STATE.CALLIN_STATE -> {
                                                            // Incoming calls hand off to waitForOffer in a
                                                            // main-thread coroutine instead of acting right
                                                            // away.
                                                            CoroutineScope(Dispatchers.Main).launch {
                                                                this@RTCActivity.waitForOffer()
                                                            }
                                                        }

                                                        else -> {
                                                            Log.d(TAG, "Call State = $state")
                                                        }
                                                    }
                                                }

                                                "progress" -> {
                                                    // Early media: keeps the callee's answer SDP but
                                                    // does not apply it. The accepted event applies it
                                                    // if it brings no SDP of its own.
                                                    if (jMsg.has("jsep")) {
                                                        answerSDP = SessionDescription(
                                                            SessionDescription.Type.ANSWER,
                                                            jMsg.getJSONObject("jsep")
                                                                .getString("sdp")
                                                        )
                                                    }
                                                }

                                                "proceeding" -> {
                                                    // The gateway is now reaching the callee, so the
                                                    // connecting prompt stops and the ring-back tone and
                                                    // "ringing" text take over.
                                                    rtcConnectingSound(false)
                                                    //BEGIN WAITING
                                                    Log.d(TAG, "janus proceeding")

                                                    runOnUiThread {
                                                        if (waitsound != null) {
                                                            WaitAnswerCallRing(true)
                                                        }

                                                        binding.singleCallStateText.visibility =
                                                            View.VISIBLE
                                                        binding.singleCallAnswerBtn.visibility =
                                                            View.GONE
                                                        binding.singleCallStateText.text =
                                                            getString(R.string.rtc_callee_ringing)
                                                        binding.singleCallFunctionLinear.visibility =
                                                            View.VISIBLE
                                                    }
                                                }

                                                "ringing" -> {
                                                    //BEGIN WAITING
                                                    Log.d(TAG, "janus ringing")

                                                    // Same screen update as proceeding, but it leaves
                                                    // the connecting prompt as it is.
                                                    runOnUiThread {
                                                        if (waitsound != null) {
                                                            WaitAnswerCallRing(true)
                                                        }

                                                        binding.singleCallStateText.visibility =
                                                            View.VISIBLE
                                                        binding.singleCallAnswerBtn.visibility =
                                                            View.GONE
                                                        binding.singleCallStateText.text =
                                                            getString(R.string.rtc_callee_ringing)
                                                        binding.singleCallFunctionLinear.visibility =
                                                            View.VISIBLE
                                                    }
                                                }

                                                "incomingcall" -> {
                                                    Log.d(TAG, "janus  incomingcall")

                                                    Logd("$jMsg", false)
                                                    // The offer is stored first, so that
                                                    // onCameraAndAudioPermissionGranted can apply it if
                                                    // the client does not exist yet. It is applied here
                                                    // only when the client has no remote description
                                                    // yet, so a repeated incomingcall leaves the first
                                                    // offer in place. If the user already accepted,
                                                    // AnswerCall follows right away.
                                                    if (jMsg.has("jsep")) {
                                                        Logd("receive offer SDP", false)

                                                        isGetOffer = true
                                                        offerSDP = SessionDescription(
                                                            SessionDescription.Type.OFFER,
                                                            jMsg.getJSONObject("jsep")
                                                                .getString("sdp")
                                                        )

                                                        Logd(
                                                            "Incomingcall rtcclient = $rtcClient",
                                                            false
                                                        )
                                                        Logd(
                                                            "Incomingcall offerSDP = $offerSDP",
                                                            false
                                                        )
                                                        if (rtcClient != null) {
                                                            if (rtcClient!!.remoteSessionDescription == null) {
                                                                rtcClient!!.onRemoteSessionReceived(
                                                                    offerSDP!!
                                                                )
                                                                Logd(
                                                                    "rtcClient set remote Offer SDP at Incomingcall",
                                                                    true
                                                                )
                                                            } else {
                                                                Logd(
                                                                    "rtcClient not set remote Offer SDP at Incomingcall",
                                                                    true
                                                                )
                                                            }
                                                        } else {
                                                            Logd(
                                                                "rtcClient not set remote Offer SDP at Incomingcall",
                                                                true
                                                            )
                                                        }

                                                        if (is_answer) {
                                                            Logd("AnswerCall at incomingCall", true)
                                                            AnswerCall()
                                                        }
                                                    }
                                                }

                                                "accepted" -> {
                                                    Log.d(TAG, "janus accepted")

                                                    // Replaces any answer kept from progress. If
                                                    // accepted brings no jsep, the progress SDP is what
                                                    // gets applied.
                                                    if (jMsg.has("jsep")) {
                                                        answerSDP = SessionDescription(
                                                            SessionDescription.Type.ANSWER,
                                                            jMsg.getJSONObject("jsep")
                                                                .getString("sdp")
                                                        )
                                                    }

                                                    // Only outgoing calls apply an answer; on incoming
                                                    // calls this device produced the answer itself. The
                                                    // talking layout is shown here, but the timer starts
                                                    // only when ICE reaches CONNECTED.
                                                    if (state == STATE.CALLOUT_STATE) {
                                                        if (rtcClient != null && answerSDP != null) {
                                                            rtcClient!!.onRemoteSessionReceived(
                                                                answerSDP!!
                                                            )
                                                        }

                                                        runOnUiThread {
                                                            binding.singleCallStateText.visibility =
                                                                View.GONE

                                                            Waiting().StopWaiting(
                                                                set!!, binding.singleCallWait
                                                            )

                                                            binding.singleCallFunctionLinear.visibility =
                                                                View.VISIBLE
                                                            binding.singleCallAnswerBtn
                                                                .clearAnimation()
                                                            binding.singleCallAnswerBtn.visibility =
                                                                View.GONE
                                                            binding.singleCallTimerText.visibility =
                                                                View.VISIBLE
                                                            WaitAnswerCallRing(false)

                                                            isVoipConnected = true
                                                        }
                                                    }
                                                }

                                                "hangup" -> {
                                                    // Hangup code 200 is a normal end. 486 plays the
                                                    // busy prompt and closes when it finishes, or closes
                                                    // at once if the player is missing. 487 is the
                                                    // caller cancelling. Any other code leaves the
                                                    // screen open, and a hangup without a code closes at
                                                    // once.
                                                    if (jEvent.has("code")) {
                                                        val code = jEvent.getString("code")
                                                        when (code) {
                                                            "200" -> {
                                                                if (!been_declined) {
                                                                    Logd("janus Hangup 200", true)
                                                                    sendHangUp()
                                                                    CloseCall()
                                                                } else {
                                                                }
                                                            }

                                                            "486" -> {
                                                                //busy here
                                                                Logd(
                                                                    "janus Hangup 486, busy here",
                                                                    true
                                                                )
                                                                try {
                                                                    VoiceHint(busycall!!)
                                                                    busycall!!.setOnCompletionListener {
                                                                        CloseCall()
                                                                    }
                                                                } catch (e: Exception) {
                                                                    CloseCall()
                                                                }
                                                            }

                                                            "487" -> {
                                                                Logd(
                                                                    "Janus Hangup 487, caller cancel",
                                                                    true
                                                                )
                                                                CloseCall()
                                                            }

                                                            else -> {

                                                            }
                                                        }
                                                    } else {
                                                        CloseCall()
                                                    }
                                                }
                                            }
                                        }

                                        Logd("SIP Event = $sipEvent", false)
                                        WriteLogToServer()
                                    }

                                    "message" -> {

                                        // Only the request values other_accept and other_decline
                                        // close this screen; other message requests are only
                                        // uploaded to the log.
                                        if (jMsg.has("body")) {
                                            val body = jMsg.getJSONObject("body")
                                            if (body.has("request")) {
                                                val request_state = body.getString("request")
                                                if (request_state == "other_accept") {
                                                    //other accept
                                                    Logd("SIP Other Accept", true)
                                                    CloseCall()
                                                } else if (request_state == "other_decline") {
                                                    //other decline
                                                    Logd("SIP Other Decline", true)
                                                    CloseCall()
                                                }
                                            }
                                        }

                                        WriteLogToServer()
                                    }
                                }
                            }

                            // Only the first marker is logged; later ones are ignored because the
                            // flag never resets.
                            if (intent.extras!!.containsKey("ws_open")) {
                                if (!ws_open) {
                                    ws_open = true
                                    Logd("ws open", true)
                                }
                            }

                            // Each transaction id overwrites the previous one, so success replies
                            // match only the latest request or attach.
                            if (intent.extras!!.containsKey("request_transaction")) {
                                try {
                                    request_transaction =
                                        "${intent.extras!!.getString("request_transaction")}"
                                } catch (e: Exception) {
                                    Logd("request_transaction error", true)
                                }
                            }

                            if (intent.extras!!.containsKey("attach_transaction")) {
                                try {
                                    attach_transaction =
                                        "${intent.extras!!.getString("attach_transaction")}"
                                } catch (e: Exception) {
                                    Logd("attach_transaction error", true)
                                }
                            }
                        } catch (e: Exception) {
                            Logd("onMsg error = ${e.message}", true)
                        }
                    }
                }
            }

            // Registered as not exported. Commands this activity sends use the same action and
            // package, so this receiver gets them too. They carry only event keys, with no result,
            // ws_open or transaction key, so they pass through without effect.
            val jWSIntentFilter = IntentFilter("com.miroto.eteam.jettywsservice")
            registerReceiver(
                jettyWSBroadcast,
                jWSIntentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    fun init() {
        // FLAG_SECURE keeps the call screen out of screenshots and recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Lets the call screen appear over the lock screen, wake the display and keep it on for
        // the length of the call.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )
        // From API 27 the activity methods are used as well, because the window flags for
        // lock-screen display and turning the screen on are deprecated there.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        // Restores the logged-in employee from the login preference when the process-wide copy is
        // empty; an EmpTO without empid is not stored. With no saved login, the empty default
        // string makes JSONObject throw, which is only logged.
        try {
            AppConfig.uid = CoreBLL.getUid(contentResolver)

            if (AppConfig.empTO == null) {
                val userinfo = JSONObject(
                    getSharedPreferences("login", 0)
                        .getString("login", "")
                )

                val empTO = EmpTO(userinfo)
                if (empTO.empid != null) {
                    AppConfig.empTO = empTO
                    Log.d(TAG, "AppConfig.empTO is set")
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "init error = ${e.message}")
            e.printStackTrace()
        }

        try {
            val sharedPreferences = getSharedPreferences("IceServer", MODE_PRIVATE)
            // Without the key, iceServers stays null and the client is later built without
            // servers.
            if (sharedPreferences != null && sharedPreferences.contains("IceServer")) {
                iceServers = sharedPreferences.getString("IceServer", "")

                Logd("Get IceServer from sharedpreference", true)
            }
        } catch (e: Exception) {
            Logd("Get IceServer from SharePreference fail = ${e.message}", true)
        }

        // Closes the call when a broadcast on the CANCEL action also carries an action extra equal
        // to "CANCEL". Other extras are logged and ignored.
        cancelBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d(TAG, "Receive ${intent!!.action}")
                try {
                    if (intent.extras!!.containsKey("action")) {
                        Log.d(
                            TAG,
                            "SIPService Receive action msg = ${intent.extras!!.getString("action")}"
                        )

                        if (intent.extras!!.getString("action") == "CANCEL") {
                            CloseCall()
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Cancel Broadcast error = ${e.message}")
                }
            }
        }

        val cancel_filter = IntentFilter("CANCEL")
        registerReceiver(
            cancelBroadcastReceiver,
            cancel_filter,
            Context.RECEIVER_NOT_EXPORTED
        )
        Log.d(TAG, "Register cancel Broadcast receiver")

        try {
            // is_answer is still false here, because onCreate reads the action extra after init,
            // so the jitter always starts; updateAnswerUI clears it on answering.
            if (!is_answer) {
                val jitter = AnimationUtils.loadAnimation(this, R.anim.jitter)
                binding.singleCallAnswerBtn.startAnimation(jitter)
            }
        } catch (e: Exception) {
            Logd("answer btn jitter", false)
        }

        WriteLogToServer()
    }

    /**
     * Shared teardown for hangup, decline, remote hangup codes, cancel, ICE disconnect and
     * onDestroy. It can run more than once, for example from a hangup event and then from
     * onDestroy. A second unregisterReceiver throws, which the catch below records.
     */
    fun CloseCall() {
        Log.d(TAG, "CloseCall")

        try {
            ForegroundService(false)
            Logd("Stop ForegroundService", true)
        } catch (e: Exception) {

        }

        try {
            if (sipcall != null) {
                // Media and RTC teardown runs only while the global call flag is set, so a second
                // run skips this block.
                if (AppConfig.is_Call) {
                    runOnUiThread {
                        WaitAnswerCallRing(false)
                    }

                    // stopTimer cancels the Timer for good, so after a close no new timer can run
                    // on this instance.
                    stopTimer()
                    rtcClient?.endCall()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "hang up error = ${e.message}")
        }
        // The log is uploaded before the global flags are cleared and the receivers removed, so it
        // still contains this call's event trails.
        WriteLogToServer()
        AppConfig.is_Call = false
        AppConfig.caller = ""
        try {
            if (cancelBroadcastReceiver != null) {
                unregisterReceiver(cancelBroadcastReceiver)
            }

            if (jettyWSBroadcast != null) {
                unregisterReceiver(jettyWSBroadcast)
            }
        } catch (e: Exception) {
            Logd("unregister err = ${e.message}", true)
        }
        // Ends the activity. When this run came from onDestroy the activity is already finishing,
        // and the call changes nothing more.
        finish()
    }

    //Camera Permission Part
    private fun checkCameraAndAudioPermission() {
        // The request is made when either permission is missing. With both granted, the code goes
        // straight to client setup.
        if ((ContextCompat.checkSelfPermission(this, CAMERA_PERMISSION) != PackageManager.PERMISSION_GRANTED) ||
            (ContextCompat.checkSelfPermission(this, AUDIO_PERMISSION) != PackageManager.PERMISSION_GRANTED)
        ) {
            requestCameraAndAudioPermission()
        } else {
            Logd("CameraAndAudioPermissionGranted", true)
            onCameraAndAudioPermissionGranted()
        }
    }

    /**
     * Builds rtcClient with an observer that forwards local ICE candidates to the service and
     * drives the screen from ICE state. It then replays a stored offer and answers if the user has
     * already accepted. Client construction errors are only recorded, leaving rtcClient null.
     */
    private fun onCameraAndAudioPermissionGranted() {
        Logd("onCameraAndAudioPermissionGranted", true)

        try {
            val peerConnectionObserver = object : PeerConnectionObserver() {
                // Each local candidate goes to the service as a sendIceCandidate broadcast
                // carrying its SDP line, mid and m-line index. It is also passed to
                // rtcClient.addIceCandidate. Send failures are ignored.
                override fun onIceCandidate(iceCandidate: IceCandidate?) {
                    super.onIceCandidate(iceCandidate)
                    try {
                        val candidate = Intent()
                        candidate.action = "com.miroto.eteam.jettywsservice"
                        candidate.putExtra("event", "sendIceCandidate")
                        candidate.putExtra("candidate", iceCandidate?.sdp)
                        candidate.putExtra("sdpMid", iceCandidate?.sdpMid)
                        // sdpMLineIndex is an Int, and the cast selects the Serializable putExtra
                        // overload. That overload accepts a null index when the candidate is null.
                        candidate.putExtra("sdpMLineIndex", iceCandidate?.sdpMLineIndex as Serializable?)
                        candidate.setPackage(packageName)
                        // Sends through the application object held in AppConfig, with the package
                        // set, so the service receives it just as it receives the activity's own
                        // broadcasts.
                        AppConfig.myApp!!.sendBroadcast(candidate)
                    } catch (e: Exception) {
                    }

                    rtcClient?.addIceCandidate(iceCandidate)
                }

                override fun onAddStream(stream: MediaStream?) {
                    super.onAddStream(stream)
                    Log.e(TAG, "onAddStream: $stream")
                }

                override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
                    newState?.let {
                        // Every state change is appended, for example "CHECKING => CONNECTED => ",
                        // so the trail shows the full ICE history in uploads and the debug dialog.
                        rtcEvent += "${newState.name} => "
                        Logd("RTC Event = $rtcEvent", false)

                        Logd("onIceConnectionChange: ${newState.name}", true)
                        when (newState) {
                            // Media is flowing: the screen switches to the talking layout, the
                            // ring-back tone stops, and the per-second call timer starts.
                            PeerConnection.IceConnectionState.CONNECTED -> {
                                AppConfig.is_Call = true

                                runOnUiThread {
                                    binding.singleCallStateText.visibility = View.GONE

                                    Waiting().StopWaiting(set!!, binding.singleCallWait)

                                    binding.singleCallFunctionLinear.visibility = View.VISIBLE
                                    binding.singleCallAnswerBtn.clearAnimation()
                                    binding.singleCallAnswerBtn.visibility = View.GONE
                                    binding.singleCallTimerText.visibility = View.VISIBLE
                                    WaitAnswerCallRing(false)
                                    startTimer()

                                    isVoipConnected = true
                                }
                            }

                            // A disconnect ends the call through CloseCall, which already clears
                            // the global flags reset after it.
                            PeerConnection.IceConnectionState.DISCONNECTED -> {
                                CloseCall()

                                AppConfig.is_Call = false
                                AppConfig.caller = ""
                            }

                            else -> {}
                        }

                        WriteLogToServer()
                    }
                }

                override fun onIceConnectionReceivingChange(receiving: Boolean) {
                    Log.e(TAG, "onIceConnectionReceivingChange: $receiving")
                }

                override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
                    Log.e(TAG, "onConnectionChange: $newState")
                }

                override fun onDataChannel(channel: DataChannel?) {
                    Log.e(TAG, "onDataChannel: $channel")
                }

                override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
                    Log.e(TAG, "onAddTrack: $receiver \n $streams")
                }

                override fun onTrack(transceiver: RtpTransceiver?) {
                    Log.e(TAG, "onTrack: $transceiver")
                }
            }

            // The client is built only once; a later permission grant reuses it.
            if (rtcClient == null) {
                try {
                    val hasIceServers = !iceServers.isNullOrEmpty()

                    if (hasIceServers) {
                        rtcClient = RTCClient(application, peerConnectionObserver, JSONArray(iceServers))
                        Logd("rtcClient inited with IceServers", true)
                    } else {
                        rtcClient = RTCClient(application, peerConnectionObserver)
                        Logd("rtcClient inited without IceServers", true)
                    }

                    rtcClient!!.startLocalVideoCapture()
                } catch (e: Exception) {
                    Logd("rtc Client init err = ${e.message}", true)
                }
            }
        } catch (e: Exception) {
            Logd("getIceServer err = ${e.message}", false)
        }

        Logd("rtcClient = $rtcClient", false)
        // Covers an incomingcall that arrived before permissions were granted. The stored offer is
        // applied to the new client, and the log line calls this setting the remote again.
        if (isGetOffer) {
            rtcClient!!.onRemoteSessionReceived(offerSDP!!)
            Logd("Already received Offer, set remote again", true)
        }

        WriteLogToServer()

        rtcClient?.startLocalVideoCapture()

        // Handles an answer pressed before the client existed. If the offer is still missing,
        // AnswerCall only updates the UI, and the incomingcall event answers later.
        if (is_answer) {
            Logd("AnswerCall at checkCameraGranted", true)
            AnswerCall()
            WriteLogToServer()
        }
    }

    /**
     * Creates the local answer from the remote offer, and sends it through sendAnswerSDP once
     * created. With no client or no remote description it only updates the UI, so callers set
     * is_answer first to let a later offer or client creation call it again. Failures in creating
     * or setting the answer are not handled.
     */
    fun AnswerCall() {
        Logd("AnswerCall", false)
        stopService(Intent(this, SipService::class.java))

        updateAnswerUI()

        if (rtcClient != null) {
            if (rtcClient!!.remoteSessionDescription != null) {
                rtcClient!!.answer(object : SdpObserver {
                    override fun onCreateSuccess(desc: SessionDescription?) {
                        Log.d(TAG, "Create Answer success")
                        this@RTCActivity.sendAnswerSDP(desc!!)
                    }

                    override fun onCreateFailure(error: String?) {
                    }

                    override fun onSetSuccess() {
                    }

                    override fun onSetFailure(error: String?) {
                    }
                })
            }
        }

        WriteLogToServer()
    }

    /**
     * Stops the answer-button jitter and shows the "connecting" text. The ICE CONNECTED handler
     * hides the text again.
     */
    fun updateAnswerUI() {
        try {
            runOnUiThread {
                binding.singleCallAnswerBtn.clearAnimation()
                binding.singleCallStateText.visibility = View.VISIBLE
                binding.singleCallStateText.text = getString(R.string.rtc_call_connecting)
            }
        } catch (e: Exception) {
            Logd("answer_btn clear anitmate error = ${e.message}", false)
        }
    }

    /**
     * The rationale dialog appears only when the system asks for a rationale for both permissions
     * and the dialog has not yet been shown in this round. The dialog's Grant button calls back
     * with dialogShown true, which goes straight to the system request.
     */
    private fun requestCameraAndAudioPermission(dialogShown: Boolean = false) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                CAMERA_PERMISSION
            ) && ActivityCompat.shouldShowRequestPermissionRationale(this, AUDIO_PERMISSION) &&
            !dialogShown
        ) {
            showPermissionRationaleDialog()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(CAMERA_PERMISSION, AUDIO_PERMISSION),
                CAMERA_AUDIO_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun showPermissionRationaleDialog() {
        AlertDialog.Builder(this)
            .setTitle("Camera And Audio Permission Required")
            .setMessage("This app need the camera and audio to function")
            .setPositiveButton("Grant") { dialog, _ ->
                dialog.dismiss()
                requestCameraAndAudioPermission(true)
            }
            .setNegativeButton("Deny") { dialog, _ ->
                dialog.dismiss()
                onCameraPermissionDenied()
            }
            .show()
    }

    /**
     * The client is built only when the request code matches and every result is granted; any
     * denial goes to the denied handler.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_AUDIO_PERMISSION_REQUEST_CODE && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onCameraAndAudioPermissionGranted()
        } else {
            onCameraPermissionDenied()
        }
    }

    /**
     * Only shows a toast; the call screen stays open without an RTC client.
     */
    private fun onCameraPermissionDenied() {
        Toast.makeText(this, "Camera and Audio Permission Denied", Toast.LENGTH_LONG).show()
    }
    //Camera Permission Part

    fun ForegroundService(start: Boolean) {
        // Starts or stops the calling foreground service, naming the party for the current
        // direction. The stop intent is built the same way, although stopService needs only the
        // component. It needs sipcall with a non-null CalleeName even for incoming calls;
        // otherwise the exception is caught and nothing starts or stops.
        try {
            Logd("ForegroundService start = $start", true)
            Logd(sipcall!!.CalleeName!!, false)
            val intent = Intent(this, CallingForegroundService::class.java).apply {
                putExtra("calltype", "sip")
                when (state) {
                    STATE.CALLOUT_STATE -> {
                        putExtra("callname", sipcall!!.CalleeName)
                    }

                    STATE.CALLIN_STATE -> {
                        putExtra("callname", sipcall!!.CallerName)
                    }

                    else -> {
                    }
                }
            }

            if (start) {
                startService(intent)
            } else {
                stopService(intent)
            }

            WriteLogToServer()
        } catch (e: Exception) {
            Logd("ActivateForegroundService error = ${e.message}", true)
        }
    }

    /**
     * Prepares all the prompt players on a worker thread, so that prepare() does not block the
     * screen. Each player is created only if it is still null. The success line is logged as soon
     * as the thread starts, before any player exists.
     */
    private fun initMedia() {
        object : Thread() {
            override fun run() {
                //INIT RING SOUND
                if (ringsound == null) {
                    try {
                        // MediaPlayer.create returns null rather than throwing when the default
                        // ringtone is unavailable, so the bundled fallback is taken then too.
                        ringsound = MediaPlayer.create(
                            this@RTCActivity,
                            Settings.System.DEFAULT_RINGTONE_URI
                        ) ?: MediaPlayer.create(this@RTCActivity, R.raw.rintone)
                    } catch (e: Exception) {
                        Logd("ringsound set default fail, trun to rintone", true)

                        if (ringsound == null) {
                            ringsound = MediaPlayer.create(this@RTCActivity, R.raw.rintone)
                        }
                    }
                }
                // The ringtone loops until stopped, unlike the one-shot prompts below.
                ringsound!!.isLooping = true

                //INIT WAIT SOUND
                if (waitsound == null) {
                    // The ring-back tone uses the bundled ringtone on the voice-call stream, so
                    // its volume follows the in-call volume, not the ringer volume.
                    waitsound = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
                        )

                        setDataSource(resources.openRawResourceFd(R.raw.rintone))
                        prepare()
                    }
                }
                waitsound!!.isLooping = true

                //INIT CANTANSWER SOUND
                if (cantanswer == null) {
                    cantanswer = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
                        )
                        setDataSource(resources.openRawResourceFd(R.raw.cantanswercalllater))
                        prepare()
                    }
                    cantanswer!!.isLooping = false
                }

                //INIT NETWORK NOTGOOD SOUND
                if (network_notgood == null) {
                    network_notgood = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
                        )
                        setDataSource(resources.openRawResourceFd(R.raw.network_notgood))
                        prepare()
                    }
                    network_notgood!!.isLooping = false
                }

                //INIT RTC CONNECTING SOUND
                if (rtc_connecting == null) {
                    rtc_connecting = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
                        )
                        setDataSource(resources.openRawResourceFd(R.raw.rtc_conneting))
                        prepare()
                    }
                    rtc_connecting!!.isLooping = false

                    // Replays a connecting-tone request made before this player existed, such as
                    // the one from the outgoing-call branch of onCreate.
                    if (is_rtc_connecting) {
                        rtcConnectingSound(true)
                    }
                }

                //INIT BUSY SOUND
                if (busycall == null) {
                    busycall = MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
                        )
                        setDataSource(resources.openRawResourceFd(R.raw.busycalllater))
                        prepare()
                    }
                    busycall!!.isLooping = false
                }
            }
        }.start()

        Logd("init Media success", true)

        WriteLogToServer()
    }

    /**
     * Stops the ring-back tone before starting a one-shot prompt. The busy handler attaches its
     * completion listener after this returns.
     */
    fun VoiceHint(media: MediaPlayer) {
        Logd("start playing $media", false)
        try {
            WaitAnswerCallRing(false)
            media.start()
        } catch (e: Exception) {
            Logd("VoiceHint error = ${e.message}", false)
        }
        WriteLogToServer()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        WriteLogToServer()
        // Cancels a pending answer timeout, so its dialog cannot appear on a destroyed activity.
        if (::job.isInitialized) {
            job.cancel()
        }
        // A screen closed by back or by the system, not through CloseCall, releases the call here.
        CloseCall()
        AppConfig.is_Call = false
        AppConfig.caller = ""
        super.onDestroy()
    }

    /**
     * Builds a string of the given length from lowercase letters and digits, each picked at
     * random. A length of 0 or less gives an empty string, because 1..0 is an empty range.
     */
    fun getRandomString(length: Int): String {
        val allowedChars = "abcdefghijklmnopqrstuvwxyz1234567890"
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    /**
     * Fetches ICE servers through CoreBLL and reports the reply's data array as JSON text. A reply
     * without a data array throws inside the callback itself. Exceptions from starting the request
     * reach the callback as failure, with the message attached.
     */
    fun getIceServer(callback: (result: Boolean, ice: String?, error_msg: String?) -> Unit) {
        try {
            CoreBLL.getGoogleIceServer { success: Boolean, result: String?, error_msg: String? ->
                Logd("getGoogleIceServer success = ${success}", false)
                if (success) {
                    val jMsg = JSONObject(result)
                    val ice = jMsg.getJSONArray("data")
                    Logd("getIceServerViaGoogleApi return = ${ice}", false)
                    callback.invoke(true, ice.toString(), null)
                } else {
                    callback.invoke(false, null, error_msg)
                }
            }
        } catch (e: Exception) {
            Logd("getIceServer err= ${e.message}", true)
            callback.invoke(false, null, e.message)
        }
    }

    /**
     * Commands to the websocket service are broadcasts on the service's action, limited to this
     * package and named by the event extra. Send failures are ignored here, and the other senders
     * log them.
     */
    fun sendHangUp() {
        try {
            val hangup = Intent()
            hangup.action = "com.miroto.eteam.jettywsservice"
            hangup.putExtra("event", "sendHangup")
            hangup.setPackage(packageName)
            sendBroadcast(hangup)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the sendAnswer event with no SDP attached. The SDP itself travels through
     * sendAnswerSDP.
     */
    fun sendAnswer() {
        try {
            val answer = Intent()
            answer.action = "com.miroto.eteam.jettywsservice"
            answer.putExtra("event", "sendAnswer")
            answer.setPackage(packageName)
            sendBroadcast(answer)

            Logd("SendAnswer", true)
        } catch (e: Exception) {
            Log.d(TAG, "sendAnswer error = ${e.message}")
        }
    }

    fun sendDecline() {
        try {
            val decline = Intent()
            decline.action = "com.miroto.eteam.jettywsservice"
            decline.putExtra("event", "sendDecline")
            decline.setPackage(packageName)
            sendBroadcast(decline)

            Logd("SendDecline", true)
        } catch (e: Exception) {
            Log.d(TAG, "sendDecline error = ${e.message}")
        }
    }

    /**
     * Only the SDP text is sent; the event name sendAnswerSDP is what marks it as an answer.
     */
    fun sendAnswerSDP(desc: SessionDescription) {
        try {
            val answerSDP = Intent()
            answerSDP.action = "com.miroto.eteam.jettywsservice"
            answerSDP.putExtra("event", "sendAnswerSDP")
            answerSDP.putExtra("desc", desc.description)
            answerSDP.setPackage(packageName)
            sendBroadcast(answerSDP)

            Logd("sendAnswerSDP", true)
        } catch (e: Exception) {
            Log.d(TAG, "sendAnswerSDP error = ${e.message}")
        }

        WriteLogToServer()
    }

    /**
     * Asks the service to stop through the same broadcast channel, instead of calling stopService.
     */
    fun SendStopJettyService() {

        try {
            val jService = Intent()
            jService.action = "com.miroto.eteam.jettywsservice"
            jService.putExtra("event", "StopService")
            jService.setPackage(packageName)
            sendBroadcast(jService)

            Logd("Send Stop WS Service", true)
        } catch (e: Exception) {
            Log.d(TAG, "SendStopJettyService error = ${e.message}")
        }

        WriteLogToServer()
    }

    /**
     * Schedules a tick every second, starting immediately, and splits calltime into minutes and
     * seconds for the label. For example, 125 ticks give 2 minutes and 5 seconds. The first tick
     * runs right away, so the label starts at 0:01.
     */
    fun startTimer() {
        timertask = object : TimerTask() {
            override fun run() {
                calltime++
                val seconds: Int = calltime % 60
                val minutes: Int = calltime / 60
                runOnUiThread(TimerTextRunnable(this@RTCActivity, minutes, seconds))
            }
        }

        // stopTimer cancels this Timer permanently, and scheduling on it afterwards throws
        // IllegalStateException. A call to startTimer is therefore valid only before stopTimer.
        timer.schedule(timertask!!, 0, 1000)
    }

    /**
     * Cancels the whole Timer thread and the current task, so no further ticks update the label.
     */
    fun stopTimer() {
        timer.cancel()
        timertask?.cancel()
    }

    /**
     * Switches the speakerphone off and sets communication mode on the main thread, then starts or
     * stops the ring-back tone from a worker thread. It expects initMedia to have already created
     * waitsound.
     */
    fun WaitAnswerCallRing(on: Boolean) {
        object : Thread() {
            override fun run() {
                try {
                    runOnUiThread {
                        audioManager.isSpeakerphoneOn = false
                        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (on) {
                    waitsound!!.start()
                } else {
                    waitsound!!.stop()
                }
            }
        }.start()

        WriteLogToServer()
    }

    /**
     * Sets communication mode, then plays or stops the one-shot connecting prompt. If the player
     * is not yet prepared, the request is stored in is_rtc_connecting for initMedia.
     */
    fun rtcConnectingSound(on: Boolean) {
        object : Thread() {
            override fun run() {
                try {
                    runOnUiThread {
                        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Logd("rtcConnectingSound = on", true)
                // remember the request until the player is ready
                if (rtc_connecting == null) {
                    is_rtc_connecting = on
                    return
                }

                if (on) {
                    rtc_connecting!!.start()
                } else {
                    rtc_connecting!!.stop()
                    is_rtc_connecting = on
                }
            }
        }.start()

        WriteLogToServer()
    }

    /**
     * Always writes to logcat. With needrecord true it also appends a line such as "<yyyy-MM-dd
     * HH:mm:ss> / ws open" to the text that WriteLogToServer uploads.
     */
    fun Logd(msg: String, needrecord: Boolean) {
        Log.d(TAG, msg)
        if (needrecord) {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            val formatDateTime = LocalDateTime.now().format(formatter)
            log = log + formatDateTime + " / " + msg + "\n"
        }
    }

    /**
     * Uploads the header, both event trails and the whole recorded log on every call, so each
     * upload repeats all earlier lines. Before sipcall is parsed the !! throws, and the upload is
     * skipped with only a logcat line.
     */
    fun WriteLogToServer() {
        val str = "[Sip Call Log]" + "\n\n" + "sip:$sipEvent\n" + "ice:$rtcEvent\n" + log

        try {
            Log.d(TAG, "WriteLogToServer")

            CoreBLL.WriteLog(str, sipcall!!) { success: Boolean, result: String? ->
                if (success) {
                    Logd("Write Log success", false)
                } else {
                    Logd("Write Log Error : $result", false)
                }
            }

        } catch (e: Exception) {
            Log.d(TAG, "WriteLogToServer error = ${e.message}")
        }
    }

    /**
     * Three seconds after answering, if neither the accepted event nor ICE CONNECTED has set
     * isVoipConnected, shows a failure dialog whose positive button closes the call. Each call
     * replaces job, so onDestroy cancels only the latest timeout.
     */
    fun answerTimeout() {
        job = Job()

        CoroutineScope(Dispatchers.Main + job).launch {
            Logd("Start Answer Timeout", true)
            delay(3000)
            if (!isVoipConnected) {
                Logd("Answer Timeout, Close Call", true)
                DialogHelper.confirm(
                    this@RTCActivity,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    getString(R.string.rtc_call_fail),
                    getString(R.string.YES)
                ) { isPositive: Boolean, result: String? ->
                    if (isPositive) {
                        CloseCall()
                    }
                }
            } else {
                Logd("Answer Intime", true)
            }
        }.start()
    }

    /**
     * Runtime permission names and the request code that onRequestPermissionsResult matches
     * against; the code value is local to this activity.
     */
    companion object {
        private const val CAMERA_PERMISSION = "android.permission.CAMERA"
        private const val AUDIO_PERMISSION = "android.permission.RECORD_AUDIO"
        private const val CAMERA_AUDIO_PERMISSION_REQUEST_CODE = 1
    }
}
