/*
 * Static helpers that call the app's backend and a few outside endpoints over HTTP: login, device
 * and push-token registration, version and app-info checks, call-event and log reporting, ICE
 * server lookups, screenshot upload and camera state. Most methods start a new Thread, build a
 * string-to-string parameter map from AppConfig.Static and Build fields, and pass it to
 * WebHelper.Static.postString or getString. The response body is then turned into a callback,
 * often by parsing it as JSON and testing a boolean that is "success" on some endpoints and
 * "isSuccess" on others. AppConfig.Static.serverHelper, uid and, for many calls, empTO must be set
 * first. No callback is posted to the main thread here, so callers that touch UI must switch
 * threads themselves.
 */
package tw.com.dalvelio.appstore.bll

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.databinding.Observable
import com.miroto.eteam.util.WebHelper
import com.miroto.eteam.voip.SipTO
import com.miroto.eteam.webrtcmodule.RtcTO
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper

/**
 * Has no instance state; every member lives in the companion object and is called as
 * CoreBLL.name(...).
 */
class CoreBLL {
    companion object {
        /**
         * Log tag for some methods; others pass the literal "CoreBLL" or a method-specific tag.
         */
        val TAG = "CoreBLL"

        /**
         * Reads ANDROID_ID from Settings.Secure and returns it. The file cleanup below never
         * changes the returned value.
         */
        fun getUid(contentResolver: ContentResolver): String {
            val uid = Settings.Secure.getString(
                    contentResolver, Settings.Secure.ANDROID_ID
            ).toString()

            // Drop any id file left over from earlier versions
            try {
                // Removal is tried only when external storage permission is granted and the file
                // exists, so a fresh install does no file work.
                if (
                    FileHelper.Static.checkExternalPermission()
                        && FileHelper.Static.checkRelativeFile(AppConfig.Static.idFile)
                ) {
                    FileHelper.Static.deleteRelativeFile(AppConfig.Static.idFile)
                }
            } catch (ex: Exception) {
                // A failed check or delete is only logged, so getUid still returns the id.
                Log.d("", ex.toString())
            }

            return uid
        }

        /**
         * Posts the credentials and device details from a background thread. The callback gets
         * (true, EmpTO, null) on success, or false with a server, exception or transport error
         * message.
         */
        fun login(username: String, password: String, callback: (Boolean, EmpTO?, String?) -> Unit) {
            // Runs on a worker thread so the caller is not blocked by the network round trip.
            Thread {
                val params = HashMap<String, String>()
                params["username"] = username
                params["password"] = password
                // AppConfig.Static.uid must already be set. The !! throws on the worker thread
                // before any request is made, and the callback is then never called.
                params["uuid"] =  AppConfig.Static.uid!!
                params["platform"] = "Android"
                params["osVersion"] = Build.VERSION.RELEASE
                params["model"] = Build.MODEL
                params["manufacturer"] = Build.MANUFACTURER

                // The response lambda turns the body into one of four outcomes: transport failure,
                // empty body, server-reported failure or a built EmpTO.
                WebHelper.Static.postString(AppConfig.Static.serverHelper!!.loginUrl, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        if (data != null) {
                            Log.d("login", data)
                        }
                        try {
                            // A successful transport with no body counts as a failure with no
                            // message.
                            if (data == null) {
                                callback(false, null, null)
                                return@postString
                            }

                            val rsp = JSONObject(data)

                            // For example, {"success":false,"error":"bad password"} gives
                            // callback(false, null, "bad password"). A missing "error" key throws
                            // and reaches the catch instead.
                            if (!rsp.getBoolean("success")) {
                                callback(false, null, rsp.getString("error"))
                                return@postString
                            }

                            // A missing "data" object, or an exception from EmpTO, also lands in
                            // the catch below and is reported as (false, null, exception text).
                            val empTo = EmpTO(rsp.getJSONObject("data"))
                            callback(true, empTo, null)
                        } catch (ex: Exception) {
                            callback(false, null, ex.toString())
                        }
                    } else {
                        callback(false, null, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Asks the server to start phone verification. On success the callback gets (true, null,
         * null). On a false "success" it gets the raw body as the second argument, so the caller
         * can read the server's own fields.
         */
        fun vendorVailddatePhoneLogin(phone: String, callback: (Boolean, String?, String?) -> Unit) {
            val url = AppConfig.Static.serverHelper!!.vendorVaildatePhonelogin
            Log.d(TAG, "vendorVailddatePhoneLogin url = $url")
            // This catch only covers creating and starting the thread. A body that is not JSON
            // is caught inside the callback and reported as a failure.
            try {
                // Unlike login, the URL is read before the thread starts, so a null serverHelper
                // throws on the caller's thread, outside the try.
                Thread {
                    val params = HashMap<String, String>()
                    params["phone"] = phone

                    WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                        Log.d(TAG, "vendorVailddatePhoneLogin $isSuccess")
                        if (isSuccess) {
                            if (data != null) {
                                Log.d(TAG, data)
                            }
                            try {
                                val rsp = JSONObject(data)

                                if (rsp.getBoolean("success")) { //認證成功
                                    callback(true, null, null)
                                } else {
                                    callback(false, data, error)
                                }
                            } catch (ex: Exception) {
                                callback(false, data, ex.toString())
                            }
                        }
                        else {
                            callback(false, data, error)
                        }
                    }, { loading, progress -> }, 3000, 0)
                }.start()
            } catch (e: Exception) {
                Log.d(TAG, "vendorVailddatePhoneLogin error = ${e.message}")
            }
        }

        /**
         * Second step of the phone flow: sends the phone number with the received authcode and the
         * same device fields that login sends.
         */
        fun vendorLogin(phone: String, authcode: String, callback: (Boolean, EmpTO?, String?) -> Unit) {
            Thread {
                val params = HashMap<String, String>()
                params["phone"] = phone
                params["authcode"] = authcode
                params["uuid"] = AppConfig.Static.uid!!
                params["platform"] = "Android"
                params["osVersion"] = Build.VERSION.RELEASE
                params["model"] = Build.MODEL
                params["manufacturer"] = Build.MANUFACTURER

                val url = AppConfig.Static.serverHelper!!.vendorLogin
                Log.d("Login", "url = $url")
                // The minus operator builds a new map without "authcode" for logging only; params
                // still carries it to the request.
                Log.d(TAG, "params = ${params - "authcode"}")

                WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        if (data != null) {
                            Log.d("login", data)
                        }
                        try {
                            if (data == null) {
                                // Unlike login, an empty body is reported with a fixed message
                                // instead of null.
                                callback(false, null, "vendorLogin return data = null")
                                return@postString
                            }

                            // Success is judged by the presence of a "data" object, not by a
                            // "success" flag. A missing "data" throws at the log line below and
                            // goes to the outer catch.
                            val rsp = JSONObject(data)

                            Log.d(TAG, "${rsp.getJSONObject("data")}")

                            try {
                                val empTo = EmpTO(rsp.getJSONObject("data"))
                                Log.d(TAG, "to = $empTo")
                                callback(true, empTo, null)
                                Log.d(TAG, "success")
                            } catch (e: Exception) {
                                Log.d(TAG, "EmpTo error = ${e.message!!}")
                            }

                        } catch (ex: Exception) {
                            callback(false, null, ex.toString())
                        }
                    } else {
                        callback(false, null, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Registers the device with the signed-in employee: the same uid is sent as both "uuid"
         * and "deviceid", together with empTO.empid.
         */
        fun device(callback: (Boolean, String?) -> Unit) {
            Thread {

                val params = HashMap<String, String>()

                try {
                    params["uuid"] = AppConfig.Static.uid!!
                    params["deviceid"] = AppConfig.Static.uid!!
                    params["userid"] = AppConfig.Static.empTO!!.empid!!

                } catch (ex: Exception) {
                    callback(false, ex.toString())
                }

                // Response handling matches login: an empty body gives (false, null), a false
                // "success" gives the "error" text, and a parse failure gives the exception text.
                WebHelper.Static.postString(AppConfig.Static.serverHelper!!.deivceUrl, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }

                            val rsp = JSONObject(data)

                            if (!rsp.getBoolean("success")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }

                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Sends a push token and its format for the given uuid. The callback carries only an error
         * text, never data.
         */
        fun token(uuid: String, tokenformat: String, token: String, callback: (Boolean, String?) -> Unit) {
            Thread {
                val params = HashMap<String, String>()
                params["uuid"] = uuid
                params["tokenformat"] = tokenformat

                if (token == null) {
                    callback(false, "token not found")
                    return@Thread
                }

                params["token"] = token

                // Logs the uuid and format but leaves the token value out of the log.
                Log.d("AppConfig Token", "uuid = $uuid, formate = $tokenformat")

                // Same outcome mapping as device: (true, null) only when the body parses and
                // "success" is true.
                WebHelper.Static.postString(AppConfig.Static.serverHelper!!.tokenUrl, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("success")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            Log.d("CoreBLL", "token error = ${ex.message}")
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Holds at most one pending request. A new call replaces the old one and takes its
         * listener off hasNetwork, so an earlier callback is dropped if it was still waiting for
         * the network.
         */
        private var waitNetworkSendMobileClientInfo: SendMobileClientInfo? = null

        /**
         * Replaces any pending request first, so at most one listener is registered on hasNetwork
         * at a time. When the network is up, the request is sent at once and the field still
         * points at it afterward.
         */
        fun sendMobileClientInfo(cb: (Boolean, String?) -> Unit) {
            waitNetworkSendMobileClientInfo?.let { AppConfig.Static.hasNetwork.removeOnPropertyChangedCallback(it) }
            waitNetworkSendMobileClientInfo = SendMobileClientInfo(cb)
            // Only an explicit false defers the send; any other value of hasNetwork goes straight
            // to sending.
            if (AppConfig.Static.hasNetwork.get() == false) {
                AppConfig.Static.hasNetwork.addOnPropertyChangedCallback(waitNetworkSendMobileClientInfo!!)
                return
            }

            waitNetworkSendMobileClientInfo!!.sendMobileClientInfo()
        }

        /**
         * Both a network-wait listener and the sender. The same instance is registered on
         * hasNetwork and then sends once it is notified.
         */
        private class SendMobileClientInfo(var callback: (Boolean, String?) -> Unit) :
                Observable.OnPropertyChangedCallback() {
            /**
             * When the network comes back this unregisters and clears the pending request, then
             * sends it.
             */
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The listener fires on any property change. Checking the value again and
                // requiring a pending request means a repeat notification after the field is
                // cleared sends nothing.
                if (AppConfig.Static.hasNetwork.get() == true && waitNetworkSendMobileClientInfo != null) {
                    AppConfig.Static.hasNetwork.removeOnPropertyChangedCallback(
                            waitNetworkSendMobileClientInfo!!
                    )
                    waitNetworkSendMobileClientInfo = null
                    // Resolves to this class's own zero-argument sendMobileClientInfo, not the
                    // companion method, so the stored callback is reused.
                    sendMobileClientInfo()
                }
            }

            /**
             * Not wrapped in a Thread, so WebHelper.Static.postString is called on the caller's
             * thread, or on the thread that changed hasNetwork.
             */
            fun sendMobileClientInfo() {
                // With no uid, or with no mobileClientUrl below, it returns without calling the
                // callback at all.
                if (AppConfig.Static.uid == null) {
                    return
                }

                val url = AppConfig.Static.serverHelper!!.mobileClientUrl ?: return

                val params = HashMap<String, String>()
                params["mobile_uid"] = AppConfig.Static.uid!!
                // A missing FCM token is sent as an empty string, so the key is always present.
                params["notification_token"] =
                        if (AppConfig.Static.fcmToken == null) "" else AppConfig.Static.fcmToken!!
                params["app_version"] = AppConfig.Static.AppVersion
                params["os_type"] = "Android"
                // These device fields are asserted non-null; AppConfig must fill them before this
                // runs.
                params["os_version"] = AppConfig.Static.osVersion!!
                params["mobile_name"] = AppConfig.Static.deviceName!!
                params["mobile_model"] = AppConfig.Static.deviceModel!!
                params["mobile_brand"] = AppConfig.Static.deviceBrand!!

                // The body is not parsed: the callback only forwards transport success and the
                // error. Unlike the other posts here, the two trailing numeric arguments are not
                // passed.
                WebHelper.Static.postString(
                        url,
                        params,
                        { isSuccess, data, error -> callback(isSuccess, error) },
                        { loading, progress -> })
            }
        }

        /**
         * Appends the version as a path segment without encoding. For example, "3.0.1" requests
         * versionUrl + "/3.0.1". The raw body is handed back on both success and failure.
         */
        fun checkversion(currentversion: String, callback: (Boolean, String?, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.versionUrl + "/" + currentversion

                WebHelper.Static.getString(url, { isSuccess, data, error ->
                    if (isSuccess) {
                        Log.d("CoreBLL", "success : $data")
                        // 取得正確的資料後，要執行的動作
                        callback(true, data, null)
                    } else {
                        Log.d("CoreBLL", "fail : $data")
                        // http失敗，取得錯誤訊息後，要執行的動作
                        callback(false, data, error)
                    }
                }, { loading, progress -> })
            }.start()
        }

        /**
         * Queries the app version endpoint with a fixed platform and appId query and returns the
         * raw body unparsed.
         */
        fun checkAppversion(callback: (Boolean, String?, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.appversionUrl +
                        "?platform=android&appId=com.miroto.eteam"

                WebHelper.Static.getString(url, { isSuccess, data, error ->
                    if (isSuccess) {
                        Log.d("CoreBLL", "success : $data")
                        // 取得正確的資料後，要執行的動作
                        callback(true, data, null)
                    } else {
                        Log.d("CoreBLL", "fail : $error")
                        // http失敗，取得錯誤訊息後，要執行的動作
                        callback(false, data, error)
                    }
                }, { loading, progress -> })
            }.start()
        }

        /**
         * Builds the query by plain string concatenation, with no URL encoding. A lastResVerName
         * of "res_5.zip" becomes "...&lastFileName=res_5.zip&userId=" followed by empTO.empid, so
         * empTO must be set.
         */
        fun checkAppInfo(lastResVerName: String, callback: (Boolean, String?, String?) -> Unit) {
            Thread {

                val url = AppConfig.Static.serverHelper!!.checkAppInfoUrl +
                        "?platform=android&userAppVer=3.1.2&lastFileName=${lastResVerName}&userId=${AppConfig.Static.empTO!!.empid}"

                Log.d(TAG, "url = $url")

                WebHelper.Static.getString(url, { success, data, error ->
                    if (success) {
                        Log.d("CoreBLL", "success : $data")
                        callback(true, data, null)
                    } else {
                        Log.d("CoreBLL", "fail : $error")
                        callback(false, data, error)
                    }
                }, { loading, progress -> })
            }.start()
        }

        /**
         * Reports a call event. Four ids come from voipInfoJson under keys that differ from the
         * parameter names, such as "callSessionId" becoming "_sessionId".
         */
        fun sendVoipCallMsg(eventType: String, duration: String, voipInfoJson:JSONObject, callback: (Boolean, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.voipUrl
                Log.d(TAG, "url : $url")

                val params = HashMap<String, String>()

                // A missing key makes getString throw. The error is then reported once through the
                // callback and no request is sent.
                try {
                    Log.d("CoreBLL", "$voipInfoJson")
                    params["_chatId"] = voipInfoJson.getString("chatId")
                    params["_sessionId"] = voipInfoJson.getString("callSessionId")
                    params["_callerId"] = voipInfoJson.getString("callerId")
                    params["_calleeId"] = voipInfoJson.getString("calleeId")
                    params["_fromType"] = "m"
                    params["_eventType"] = eventType
                    params["_duration"] = duration
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "SendVoipCallMsg error : ${ex.message}")
                    callback(false, "SendVoipCallMsg error : ${ex.message}")
                    return@Thread
                }

                WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            // This endpoint replies with "isSuccess" rather than "success";
                            // reading the wrong key would throw and be reported as a parse error.
                            if (!rsp.getBoolean("isSuccess")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Asks the server to push a call notification to the callee. The request is sent with a
         * bearer Authorization header built from the employee's apiToken.
         */
        fun SendCallerPushVoip(chatID:String, SessionId:String, CalleeID:String, callback: (Boolean, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.sendpushvoipUrl
                Log.d(TAG, "url : $url")

                val tokenParams = HashMap<String, String>()
                // Evaluated outside the try, so a null empTO throws on the worker thread before
                // any callback.
                tokenParams["Authorization"] = "Bearer ${AppConfig.Static.empTO!!.apiToken}"


                val params = HashMap<String, String>()
                try {
                    params["_uuid"] = AppConfig.Static.uid!!
                    params["_chatId"] = chatID
                    params["_calleeId"] = CalleeID
                    params["_deviceType"] = "ea"
                    params["_sessionId"] = SessionId
                    Log.d(TAG, "SendCallerPushVoip params = $params")
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "SendCallerPushVoip error : ${ex.message}")
                    callback(false, "SendCallerPushVoip error : ${ex.message}")
                    return@Thread
                }

                // Uses the overload that takes a header map as its third argument, so the
                // Authorization header goes with the request.
                WebHelper.Static.postString(url, params, tokenParams, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            Log.d(TAG, "SendCallerPushVoip data = $data")
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("isSuccess")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Sends a log line tied to the call identified by rtcTO. messageTime is the device's local
         * time formatted as "yyyy-MM-dd HH:mm:ss", with no zone attached.
         */
        fun WriteLog(msg: String, rtcTO: RtcTO, callback: (Boolean, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.logUrl

                val params = HashMap<String, String>()

                try {
                    Log.d("CoreBLL", "write log")
                    Log.d("CoreBLL", "$msg")
                    Log.d("CoreBLL", "$rtcTO")
                    params["platform"] = "android"
                    params["deviceId"] = AppConfig.Static.uid!!
                    params["userId"] = AppConfig.Static.empTO!!.empid!!
                    params["message"] = msg
                    // RtcTO's ids are used as they are, with no null assertion, unlike the SipTO
                    // overload below.
                    params["chatId"] = rtcTO.ChatId
                    params["sessionId"] = rtcTO.CallSessionId
                    params["messageTime"] = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "SendLog error : ${ex.message}")
                    callback(false, "SendLog error : ${ex.message}")
                    return@Thread
                }

                // Same "isSuccess" mapping as sendVoipCallMsg.
                WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("isSuccess")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Same log upload as the RtcTO overload, taking the call ids from a SipTO instead.
         */
        fun WriteLog(msg: String, sipTO: SipTO, callback: (Boolean, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.logUrl

                val params = HashMap<String, String>()

                try {
                    params["platform"] = "android"
                    params["deviceId"] = AppConfig.Static.uid!!
                    params["userId"] = AppConfig.Static.empTO!!.empid!!
                    params["message"] = msg
                    // A null ChatId or CallSessionId throws from !!. The catch turns it into
                    // callback(false, "SendLog error : ...") and no request is sent.
                    params["chatId"] = sipTO.ChatId!!
                    params["sessionId"] = sipTO.CallSessionId!!
                    params["messageTime"] = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "SendLog error : ${ex.message}")
                    callback(false, "SendLog error : ${ex.message}")
                    return@Thread
                }

                WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }

                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("isSuccess")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Returns the "data" object of the response as a JSON string. A non-JSON body or a missing
         * "data" field is reported as a failure with the exception text.
         */
        fun getServerUnixTime(callback: (Boolean, String?, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.timeUrl
                Log.d(TAG, "getServerUnixTime url = $url")
                WebHelper.Static.getString(url, { isSuccess, data, error ->
                    if (isSuccess)
                        try {
                            // The inner object is converted back to a compact JSON string, so the
                            // caller parses it again.
                            callback(true, JSONObject(data).getJSONObject("data").toString(), null)
                        } catch (ex: Exception) {
                            callback(false, null, ex.toString())
                        }
                    else
                        callback(false, null, error)
                }, { loading: Boolean, progressRate: Int -> })
            }.start()
        }

        /**
         * Fetches a fixed external parameters endpoint and returns only its "ice_server_url"
         * string. A body without that key is reported as a failure with the exception text.
         */
        fun getGoogleApi(callback: (Boolean, String?, String?) -> Unit) {
            Thread {
                WebHelper.Static.getString("https://appr.tc/params", { isSuccess, data, error ->
                    if (isSuccess) {
                        try {
                            val rsp = JSONObject(data)
                            callback(true, rsp.getString("ice_server_url"), null)
                        } catch (ex: Exception) {
                            callback(false, null, ex.toString())
                        }
                    }
                    else {
                        callback(false, null, error)
                    }
                }, { loading: Boolean, progressRate: Int -> })
            }.start()
        }

        /**
         * The header map is built on the caller's thread and captured by the worker. The POST has
         * an empty parameter map and only a REFERER header.
         */
        fun getIceServerViaGoogleApi(url: String, callback: (Boolean, String?, String?) -> Unit) {
            val header = HashMap<String, String>()
            header["REFERER"] = "https://appr.tc"
            Thread {
                WebHelper.Static.postString(url, HashMap(), header, { isSuccess, data, error ->
                    if (isSuccess) {
                        Log.d("CoreBLL", "getIceServerViaGoogleApi return : $data")
                        // The raw body goes back unparsed; the caller must interpret the ICE
                        // server list itself.
                        callback(true, data, null)
                    }
                    else {
                        callback(false, null, error)
                    }
                }, { loading: Boolean, progressRate: Int -> })
            }.start()
        }

        /**
         * Reads ICE servers through the app's own server. On a true "isSuccess", the whole body
         * string is returned rather than just a field.
         */
        fun getGoogleIceServer(callback: (Boolean, String?, String?) -> Unit) {
            // This outer catch only covers creating and starting the thread; failures inside the
            // request go through the inner handlers.
            try {
                Thread {
                    WebHelper.Static.getString(AppConfig.Static.serverHelper!!.googleiceapiUrl, { isSuccess, data, error ->
                        if (isSuccess) {
                            try {
                                Log.d(TAG, "getGoogleIceServer return data =\n$data")
                                val rsp = JSONObject(data)

                                //判斷success返回結果 true
                                if (rsp.getBoolean("isSuccess"))
                                    callback(true, "$data", null)  //$data 強制字串用法
                                else
                                    callback(false, null, rsp.getString("error"))
                            }
                            catch (e:Exception) {
                                Log.d(TAG, "Parse JSON error catch\n${e.message}")
                                // Passes e.message, which can be null, where other methods pass
                                // ex.toString().
                                callback(false, null, e.message)
                            }
                        }
                        else {//google ice api fail
                            Log.d(TAG, "google ice api fail")
                            callback(false, null, error)
                        }
                    }, { loading: Boolean, progressRate: Int -> })
                }.start()
            }
            catch (e: Exception) {
                Log.d(TAG, "getGoogleIceServer API catch")
                callback(false, null, e.message)
            }
        }

        /**
         * Uploads a screenshot: imgData is sent as a plain form parameter with the device, user,
         * source and chat ids.
         */
        fun ScreenShotLog(imgData:String, chatId:String, source:String, callback: (Boolean, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.ScreenShotLog

                val params = HashMap<String, String>()

                try {
                    Log.d("CoreBLL", "ScreenShotLog")
                    // Logs the full image payload, which can produce very large log lines.
                    Log.d("CoreBLL", imgData)

                    params["uuid"] = AppConfig.Static.uid!!
                    params["userId"] = AppConfig.Static.empTO!!.empid!!
                    params["imgData"] = imgData
                    params["source"] = source
                    params["chatId"] = chatId
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "ScreenShotLog error : ${ex.message}")
                    callback(false, "ScreenShotLog error : ${ex.message}")
                    return@Thread
                }

                WebHelper.Static.postString(url, params, { isSuccess, data, error ->
                    Log.d("CoreBLL", "ScreenShotLog data = $data")
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("isSuccess")) {
                                callback(false, rsp.getString("error"))
                                return@postString
                            }
                            callback(true, null)
                        } catch (ex: Exception) {
                            callback(false, ex.toString())
                        }
                    } else {
                        callback(false, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }

        /**
         * Reports the camera on or off state with a bearer token. The callback's three slots are
         * (ok, body or error text, server message or transport error).
         */
        fun CameraControl(cameraOn:Boolean, callback: (Boolean, String?, String?) -> Unit) {
            Thread {
                val url = AppConfig.Static.serverHelper!!.CameraControlUrl

                val tokenParams = HashMap<String, String>()
                // Evaluated outside the try, like SendCallerPushVoip: a null empTO throws before
                // any callback.
                tokenParams["Authorization"] = "Bearer ${AppConfig.Static.empTO!!.apiToken}"

                val params = HashMap<String, String>()

                try {
                    Log.d("CoreBLL", "CameraControl")

                    params["userId"] = AppConfig.Static.empTO!!.empid!!
                    // The Boolean is sent as the text "true" or "false".
                    params["cameraOn"] = "$cameraOn"
                    params["platform"] = "android"
                    params["uuid"] = AppConfig.Static.uid!!
                    params["manufacturer"] = Build.MANUFACTURER
                    params["model"] = Build.MODEL
                    Log.d("CoreBLL", "$params")
                } catch (ex: Exception) {
                    Log.d("CoreBLL", "CameraControl error : ${ex.message}")
                    // On a parameter failure, the error text goes in the second slot, not the
                    // third.
                    callback(false, "CameraControl error : ${ex.message}", null)
                    return@Thread
                }

                WebHelper.Static.postString(url, params, tokenParams, { isSuccess, data, error ->
                    Log.d("CoreBLL", "CameraControl data = $data")
                    if (isSuccess) {
                        try {
                            if (data == null) {
                                callback(false, null, error)
                                return@postString
                            }
                            val rsp = JSONObject(data)
                            if (!rsp.getBoolean("isSuccess")) {
                                // On failure the raw body comes back with the server's "message"
                                // field; this endpoint does not use "error".
                                callback(false, data, rsp.getString("message"))
                                return@postString
                            }
                            callback(true, data, null)
                        } catch (ex: Exception) {
                            // Puts the exception text in the second slot and the transport error,
                            // if any, in the third.
                            callback(false, ex.toString(), error)
                        }
                    } else {
                        callback(false, null, error)
                    }
                }, { loading, progress -> }, 3000, 0)
            }.start()
        }
    }
}
