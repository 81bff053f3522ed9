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

/**
 * Process-wide mutable state held in a companion object; nothing here is synchronized, so all
 * reads and writes should stay on one thread.
 */
class AppConfig {
    companion object Static {
        // THE WEBSOCKET SERVICE
        lateinit var websocketservice :WSService
        // - PRIVATE ----------------------------------------------------------
        private var uniqueCount = 1001
        /**
         * Activity, application and WebViewActivity references live as long as the process, so
         * clear them when those components are destroyed.
         */
        private var myApp: MyApplication? = null
        private var appVersion = "3.1.2"
        private var deviceName: String? = null
        private var deviceModel: String? = null
        private var osVersion: String? = null
        private var deviceBrand: String? = null
        private var mainActivity: Activity? = null
        private var uid: String? = null
        private var token: String? = null
        private var fcmToken: String? = null
        private var sendDeviceToken = false
        private var requestQueue: RequestQueue? = null
        private var fileDownloadTOList: List<FileDownloadTO> = ArrayList()
        private var serverHelper: ServerHelper? = null
        /**
         * Starts with no value, so get() returns null until network state is first set.
         */
        private var hasNetwork = ObservableField<Boolean>()
        private var empTO: EmpTO? = null
        /**
         * Placeholder value; setSecurityKey must run before this key is used.
         */
        private var securityKey = "CHANGEME"
        private var idFile = "eteam.info"
        private var authencationFile = "auth.info"
        /**
         * -1 means no download id has been recorded yet.
         */
        private var apkid: Long = -1
        /**
         * Defaults to showing download progress in a snackbar.
         */
        private var downloadMode = DownloadMode.SNACKBAR
        /**
         * Kept as a prefix including the trailing dot, so matching a package with startsWith
         * excludes names such as "com.powerchipx".
         */
        private var packageNamePrefix = "com.miroto."
        private var versionFile: String = "version.info"
        private var url: String? = null
        // --------------------------    SETTING INFO    -------------------------
        private val AUTHENTICATION_ENABLE = 0x00000001
        private val AUTHENTICATION_DISABLE = 0x00000002
        private val AUTHENTICATION_SETTING = 0x00000003
        private val AUTHENTICATION_RESET = 0x00000004
        private var App_lock = true
        private var isAuthentication = false
        private var WebViewActivity: WebViewActivity? = null


        private var is_Call = false
        /**
         * Chosen once at class load from the build type: any build type containing "debug" uses
         * the test broker, everything else uses production.
         */
        private var voip_mqtt_url: String? = (if(BuildConfig.BUILD_TYPE.contains("debug")) "wss://test.corp.example/eteambroker/mqtt" else "wss://prod.corp.example/eteambroker/mqtt")
        /**
         * Entries may be null; the getter returns the live list, not a copy, so changes made by a
         * caller are shared.
         */
        private var Selected_images: ArrayList<ImageTO?> = ArrayList()
        private var is_apply_camera = false
        private var caller = ""
        /**
         * Starts as paused until the WebView reports that it has resumed.
         */
        private var lifestatus = AppLifeStatus.WebViewOnPause
        enum class AppLifeStatus {
            WebViewOnResume,
            WebViewOnPause
        }
        /**
         * Zero means no session or handle has been assigned.
         */
        private var sessionID:Long = 0
        private var handleID:Long = 0

        fun getUniqueCount() : Int {return uniqueCount}
        fun setUniqueCount(value :Int) {uniqueCount = value}

        fun getMyApp() : MyApplication? { return myApp }
        fun setMyApp(value : MyApplication?) { myApp = value }

        fun getAppVersion() : String { return appVersion }
        fun setAppVersion(value : String) { appVersion = value }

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
         * The default is an empty list, never null.
         */
        fun getFileDownloadTOList() : List<FileDownloadTO> { return fileDownloadTOList }
        fun setFileDownloadTOList(value : List<FileDownloadTO>) { fileDownloadTOList = value }

        fun getServerHelper() : ServerHelper? { return serverHelper }
        fun setServerHelper(value : ServerHelper?) { serverHelper = value }

        /**
         * Replacing the field drops any observers registered on the old instance, so prefer
         * updating its value in place.
         */
        fun getHasNetwork() : ObservableField<Boolean> { return hasNetwork }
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

        fun getAUTHENTICATION_ENABLE() : Int { return AUTHENTICATION_ENABLE }
        fun getAUTHENTICATION_DISABLE() : Int { return AUTHENTICATION_DISABLE }
        fun getAUTHENTICATION_SETTING() : Int { return AUTHENTICATION_SETTING }
        fun getAUTHENTICATION_RESET() : Int { return AUTHENTICATION_RESET }

        fun getApp_lock() : Boolean { return App_lock }
        fun setApp_lock(value : Boolean) { App_lock = value }

        fun isAuthentication() : Boolean { return isAuthentication }
        fun setAuthentication(value : Boolean) { isAuthentication = value }

        fun getWebViewActivity() : WebViewActivity? { return WebViewActivity }
        fun setWebViewActivity(value : WebViewActivity?) { WebViewActivity = value }

        fun is_Call() : Boolean { return is_Call }
        fun set_Call(value : Boolean) { is_Call = value }

        fun getVoip_mqtt_url() : String? { return voip_mqtt_url }
        fun setVoip_mqtt_url(value : String?) { voip_mqtt_url = value }

        fun getSelected_images() : ArrayList<ImageTO?> { return Selected_images }
        fun setSelected_images(value : ArrayList<ImageTO?>) { Selected_images = value }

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
