/*
 * Holds process-wide settings and session state in one companion object, so every part of the app
 * reads and writes the same values without passing them around. Public values are @JvmField, which
 * exposes them to Java as static fields on AppConfig, while private ones are reached only through
 * their get/set pairs. Each getter returns a stored value and each setter replaces it, with no
 * checks or side effects. Nothing here synchronizes access, and many values start as null, false,
 * zero or a preset default until other code assigns them, so readers must cope with unset values.
 */
package tw.com.dalvelio.appstore.util

import android.app.Activity
import androidx.databinding.ObservableField
import com.android.volley.RequestQueue
import com.miroto.eteam.BuildConfig
import com.miroto.eteam.MyApplication
import com.miroto.eteam.ui.activity.WebViewActivity
import com.miroto.eteam.util.to.ImageTO
import com.miroto.eteam.voip.WSService
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.util.to.FileDownloadTO

class AppConfig {
    /**
     * Because the companion is named Static, Java calls the accessor functions as
     * AppConfig.Static.getX(). websocketservice inside is lateinit and throws
     * UninitializedPropertyAccessException if it is read before anything assigns it.
     */
    companion object Static {
        // THE WEBSOCKET SERVICE
        lateinit var websocketservice :WSService
        // - PRIVATE ----------------------------------------------------------
        private var uniqueCount = 1001
        @JvmField var myApp: MyApplication? = null
        /**
         * This is preset in code and changes only through setAppVersion or a direct write, because
         * nothing here reads it from the build.
         */
        @JvmField var AppVersion = "3.1.2"
        @JvmField var deviceName: String? = null
        @JvmField var deviceModel: String? = null
        @JvmField var osVersion: String? = null
        @JvmField var deviceBrand: String? = null
        private var mainActivity: Activity? = null
        @JvmField var uid: String? = null
        private var token: String? = null
        @JvmField var fcmToken: String? = null
        private var sendDeviceToken = false
        @JvmField var requestQueue: RequestQueue? = null
        /**
         * This one mutable list is shared by every caller. setFileDownloadTOList swaps in a new
         * list, so code still holding the old one stops seeing later additions.
         */
        @JvmField var fileDownloadTOList: MutableList<FileDownloadTO> = ArrayList()
        @JvmField var serverHelper: ServerHelper? = null
        /**
         * The field is created with no value, so get() returns null until something sets it.
         */
        @JvmField var hasNetwork = ObservableField<Boolean>()
        @JvmField var empTO: EmpTO? = null
        private var securityKey = "CHANGEME"
        @JvmField var idFile = "eteam.info"
        @JvmField var authencationFile = "auth.info"
        /**
         * The value stays at -1 until an id is stored through setApkid or the field.
         */
        @JvmField var apkid: Long = -1
        private var downloadMode = DownloadMode.SNACKBAR
        /**
         * The prefix includes its trailing dot, so code that appends a name must not add another
         * one.
         */
        @JvmField var packageNamePrefix = "com.miroto."
        @JvmField var versionFile: String = "version.info"
        @JvmField var url: String? = null
        // --------------------------    SETTING INFO    -------------------------
        const val AUTHENTICATION_ENABLE = 0x00000001
        const val AUTHENTICATION_DISABLE = 0x00000002
        const val AUTHENTICATION_SETTING = 0x00000003
        const val AUTHENTICATION_RESET = 0x00000004
        /**
         * App lock starts on and authentication starts off, and both change only through their
         * setters or direct writes.
         */
        @JvmField var app_lock = true
        @JvmField var isAuthentication = false
        @JvmField var webViewActivity: WebViewActivity? = null
        const val requestVoipConfirm = 1003


        @JvmField var is_Call = false
        /**
         * The address is picked once, when the companion is first initialized. Any build type
         * whose name contains "debug" gets the first address and every other build type gets the
         * second. setVoip_mqtt_url can replace it afterwards.
         */
        private var voip_mqtt_url: String? = (if(BuildConfig.BUILD_TYPE.contains("debug")) "wss://test.corp.example/eteambroker/mqtt" else "wss://prod.corp.example/eteambroker/mqtt")
        /**
         * The getter returns the live list, not a copy, so changes made by a caller are shared.
         */
        @JvmField var selected_images: ArrayList<ImageTO> = ArrayList()
        @JvmField var is_apply_camera = false
        @JvmField var caller = ""
        /**
         * The status reads as WebViewOnPause until setLifestatus or a direct write records a
         * resume.
         */
        @JvmField var lifestatus = AppLifeStatus.WebViewOnPause
        enum class AppLifeStatus {
            WebViewOnResume,
            WebViewOnPause
        }
        /**
         * Both session and handle ids stay at 0 until they are set.
         */
        private var sessionID:Long = 0
        private var handleID:Long = 0

        /**
         * The counter starts at 1001 and never advances on its own, because reading it does not
         * increment it. It changes only when setUniqueCount or code in this class writes it.
         */
        fun getUniqueCount() : Int {return uniqueCount}
        fun setUniqueCount(value :Int) {uniqueCount = value}

        fun getMyApp() : MyApplication? { return myApp }
        fun setMyApp(value : MyApplication?) { myApp = value }

        fun getAppVersion() : String { return AppVersion }
        fun setAppVersion(value : String) { AppVersion = value }

        fun getDeviceName() : String? { return deviceName }
        fun setDeviceName(value : String?) { deviceName = value }

        fun getDeviceModel() : String? { return deviceModel }
        fun setDeviceModel(value : String?) { deviceModel = value }

        fun getOsVersion() : String? { return osVersion }
        fun setOsVersion(value : String?) { osVersion = value }

        fun getDeviceBrand() : String? { return deviceBrand }
        fun setDeviceBrand(value : String?) { deviceBrand = value }

        fun getUid() : String? { return uid }
        fun setUid(value : String?) { uid = value }

        fun getToken() : String? { return token }
        fun setToken(value : String?) { token = value }

        fun getFcmToken() : String? { return fcmToken }
        fun setFcmToken(value : String?) { fcmToken = value }

        fun getSendDeviceToken() : Boolean { return sendDeviceToken }
        fun setSendDeviceToken(value : Boolean) { sendDeviceToken = value }

        fun getRequestQueue() : RequestQueue? { return requestQueue }
        fun setRequestQueue(value : RequestQueue?) { requestQueue = value }

        /**
         * The return type is a read-only List, but this is the same mutable object held in
         * fileDownloadTOList, so changes made through the field show up here.
         */
        fun getFileDownloadTOList() : List<FileDownloadTO> { return fileDownloadTOList }
        fun setFileDownloadTOList(value : MutableList<FileDownloadTO>) { fileDownloadTOList = value }

        fun getServerHelper() : ServerHelper? { return serverHelper }
        fun setServerHelper(value : ServerHelper?) { serverHelper = value }

        fun getHasNetwork() : ObservableField<Boolean> { return hasNetwork }
        /**
         * Observers attach to a specific ObservableField instance. After this replacement,
         * observers registered on the old instance no longer see network changes.
         */
        fun setHasNetwork(value : ObservableField<Boolean>) { hasNetwork = value }

        fun getEmpTO() : EmpTO? { return empTO }
        fun setEmpTO(value : EmpTO?) { empTO = value }

        fun getSecurityKey() : String { return securityKey }
        fun setSecurityKey(value : String) { securityKey = value }

        fun getIdFile() : String { return idFile }
        fun setIdFile(value : String) { idFile = value }

        fun getAuthencationFile() : String { return authencationFile }
        fun setAuthencationFile(value : String) { authencationFile = value }

        fun getApkid() : Long { return apkid }
        fun setApkid(value : Long) { apkid = value }

        fun getDownloadMode() : DownloadMode { return downloadMode }
        fun setDownloadMode(value : DownloadMode) { downloadMode = value }

        fun getPackageNamePrefix() : String { return packageNamePrefix }
        fun setPackageNamePrefix(value : String) { packageNamePrefix = value }

        fun getMainActivity() : Activity? { return mainActivity }
        fun setMainActivity(value : Activity?) { mainActivity = value }

        fun getVersionFile() : String { return versionFile }
        fun setVersionFile(value : String) { versionFile = value }

        fun getUrl(): String? {
            return url
        }

        fun setUrl(Url: String?) {
            url = Url
        }

        /**
         * The four authentication codes are sequential values, not bit flags. SETTING is 0x3, the
         * same as ENABLE and DISABLE combined, so compare them with == rather than by masking.
         */
        fun getAUTHENTICATION_ENABLE() : Int { return AUTHENTICATION_ENABLE }
        fun getAUTHENTICATION_DISABLE() : Int { return AUTHENTICATION_DISABLE }
        fun getAUTHENTICATION_SETTING() : Int { return AUTHENTICATION_SETTING }
        fun getAUTHENTICATION_RESET() : Int { return AUTHENTICATION_RESET }

        fun getApp_lock() : Boolean { return app_lock }
        fun setApp_lock(value : Boolean) { app_lock = value }

        fun isAuthentication() : Boolean { return isAuthentication }
        fun setAuthentication(value : Boolean) { isAuthentication = value }

        fun getWebViewActivity() : WebViewActivity? { return webViewActivity }
        fun setWebViewActivity(value : WebViewActivity?) { webViewActivity = value }

        fun is_Call() : Boolean { return is_Call }
        fun set_Call(value : Boolean) { is_Call = value }

        fun getVoip_mqtt_url() : String? { return voip_mqtt_url }
        fun setVoip_mqtt_url(value : String?) { voip_mqtt_url = value }

        fun getSelected_images() : ArrayList<ImageTO> { return selected_images }
        /**
         * This replaces the list object, so anyone who earlier took the list from
         * getSelected_images keeps the old one.
         */
        fun setSelected_images(value : ArrayList<ImageTO>) { selected_images = value }

        fun is_apply_camera() : Boolean { return is_apply_camera }
        fun set_apply_camera(value : Boolean) { is_apply_camera = value }

        fun getLifestatus() : AppLifeStatus { return lifestatus }
        fun setLifestatus(value : AppLifeStatus) { lifestatus = value }

        fun getSessionID() : Long { return sessionID }
        fun setSessionID(value : Long) { sessionID = value }

        fun getHandleID() : Long { return handleID }
        fun setHandleID(value : Long) { handleID = value }

        fun getCaller() : String { return caller }
        fun setCaller(value : String) { caller = value }
    }
}
