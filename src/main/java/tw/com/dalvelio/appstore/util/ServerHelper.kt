/*
 * Holds the server and broker addresses the app uses, as mutable properties on one object.
 * Property initializers run first and set defaults from the eTeamWeb base, with broker hosts
 * picked by build type. The constructor that is called then overwrites some of them: the plain one
 * may point a few endpoints at a local host, and the context one applies overrides from the "url"
 * preferences and rebuilds every API endpoint. Derived URLs are fixed strings, so changing
 * serverUrl later does not update them.
 */
package tw.com.dalvelio.appstore.util

import android.content.Context
import android.util.Log
import tw.com.dalvelio.appstore.BuildConfig

class ServerHelper {

    val TAG = "ServerHelper"
    var serverUrl = "https://web3.company.example/eTeamWeb"
    /**
     * Any build type whose name contains lowercase "debug" gets the mdm host. The match is
     * case-sensitive, and every other build type gets the app host.
     */
    var voipBorker =
        if (BuildConfig.BUILD_TYPE.contains("debug")) "wss://mdm.company.example/eteambroker/mqtt" else "wss://app.company.example/eteambroker/mqtt"
    var broker =
        if (BuildConfig.BUILD_TYPE.contains("debug")) "wss://mdm.company.example/eteambroker/mqtt" else "wss://app.company.example/eteambroker/mqtt"
    var jenusUrl =
        if (BuildConfig.BUILD_TYPE.contains("debug")) "wss://mdm.company.example/PteamSIPAgent/janus" else "wss://app.company.example/PteamSIPAgent/janus"
    var vendorServerUrl = "https://app.company.example/eTeamWebVendor"
    var storeUrl = "https://www.google.com/?1=1&empid="
    /**
     * These page URLs end with an open USERID= parameter, so whatever is appended to them becomes
     * the user id.
     */
    var chatUrl = "https://mdm.company.example/eteam/sb/chat?PLATFORM=android&USERID="
    var bulletinUrl = "https://mdm.company.example/eteam/sb/publish?PLATFORM=android&USERID="
    var addressbookUrl = "https://mdm.company.example/eteam/sb/contacts?PLATFORM=android&USERID="
    var notificationUrl = "https://mdm.company.example/eteam/sb/notice?PLATFORM=android&USERID="
    var appUrl = "https://mdm.company.example/eteam/sb/app?PLATFORM=android&USERID="
    var creategroupUrl = "https://mdm.company.example/eteam/sb/addgroup?PLATFORM=android&USERID="
    var createbulletinUrl =
        "https://mdm.company.example/eteam/sb/addpublish?PLATFORM=android&USERID="

    /**
     * Computed once from the default serverUrl, giving ".../eTeamWeb/api/login". The constructors
     * reassign it themselves when they change serverUrl.
     */
    var loginUrl = serverUrl + "/api/login"
    var deivceUrl = serverUrl + "/api/user/device"
    var tokenUrl = serverUrl + "/api/device/token"
    var empInfoUrl = serverUrl + "/info/emp/"
    var uploadUrl = serverUrl + "/api/UploadFile/Upload"
    var mobileClientUrl = serverUrl + "/api/mobile/client"
    var versionUrl = serverUrl + "/api/App/version"
    var appversionUrl = serverUrl + "/api/App/VersionCheck"
    var downloadResoureUrl = serverUrl + "/api/App/download"
    /**
     * Starts with "&" so that it can follow a query string that is already there.
     */
    var platform = "&PLATFORM=android"
    var voipUrl = serverUrl + "/api/Call/SendFinishedCallMsg"
    var sendpushvoipUrl = serverUrl + "/api/Call/SendCallerPushVoip"
    var logUrl = serverUrl + "/api/debug/writeLog"
    var timeUrl = serverUrl + "/api/unixtime"
    var checkAppInfoUrl = serverUrl + "/api/App/CheckUserAppInfo"
    var googleiceapiUrl = serverUrl + "/api/App/GoogleIceServer"
    var ScreenShotLog = serverUrl + "/api/App/ScreenShotLog"
    var CameraControlUrl = serverUrl + "/api/App/ControlCamera"
    var vendorVaildatePhonelogin = serverUrl + "/api/ValidatePhonelogin"
    var vendorLogin = serverUrl + "/api/login"

    /**
     * ServerHelper() and ServerHelper(false) both resolve here. Non-production changes serverUrl
     * but refreshes only three derived URLs, so the rest keep the default host. This constructor
     * never sets context.
     */
    constructor(isProduction: Boolean = true) {
        Log.d(TAG, "init")
        if (!isProduction) {
            serverUrl = "http://172.20.19.19:3477"
            storeUrl = "https://www.google.com/?1=1&empid="
            loginUrl = serverUrl + "/api/login"
            empInfoUrl = serverUrl + "/info/emp/"
            mobileClientUrl = serverUrl + "/api/mobile/client"
        }
    }

    constructor(isPreferences: Boolean = true, context: Context) {
        Log.d(TAG, "init")
        Log.d(TAG, "constructor")
        this.context = context
        // A stored "web" value replaces the base as it is, so it is treated as the API root.
        // Without one, "/api" is appended, turning ".../eTeamWeb" into ".../eTeamWeb/api".
        if (context.getSharedPreferences("url", Context.MODE_PRIVATE).contains("web")) {
            Log.d(TAG, "urlSharedPreferences has web")
            serverUrl = context.getSharedPreferences("url", Context.MODE_PRIVATE).getString("web", "")
                .toString()
        } else {
            serverUrl += "/api"
        }

        // Each broker override is checked on its own, apart from "web". A missing key keeps the
        // build-type default.
        if (context.getSharedPreferences("url", Context.MODE_PRIVATE).contains("voipBroker")) {
            Log.d(TAG, "urlSharedPreferences has voipBroker")
            voipBorker = context.getSharedPreferences("url", Context.MODE_PRIVATE)
                .getString("voipBroker", "").toString()
        }

        if (context.getSharedPreferences("url", Context.MODE_PRIVATE).contains("broker")) {
            Log.d(TAG, "urlSharedPreferences has broker")
            broker = context.getSharedPreferences("url", Context.MODE_PRIVATE).getString("broker", "")
                .toString()
        }

        // Endpoints below are relative to the API base in serverUrl; the employee info page sits
        // beside it, outside "/api", as in the property defaults.
        loginUrl = serverUrl + "/login"
        deivceUrl = serverUrl + "/user/device"
        tokenUrl = serverUrl + "/device/token"
        // For example, ".../eTeamWeb/api" becomes ".../eTeamWeb/info/emp/". A stored base that
        // does not end in "/api" is used unchanged.
        empInfoUrl = serverUrl.removeSuffix("/api") + "/info/emp/"
        uploadUrl = serverUrl + "/UploadFile/Upload"
        mobileClientUrl = serverUrl + "/mobile/client"
        versionUrl = serverUrl + "/App/version"
        appversionUrl = serverUrl + "/App/VersionCheck"
        downloadResoureUrl = serverUrl + "/App/download"
        platform = "&PLATFORM=android"
        voipUrl = serverUrl + "/Call/SendFinishedCallMsg"
        sendpushvoipUrl = serverUrl + "/Call/SendCallerPushVoip"
        logUrl = serverUrl + "/debug/writeLog"
        timeUrl = serverUrl + "/unixtime"
        checkAppInfoUrl = serverUrl + "/App/CheckUserAppInfo"
        googleiceapiUrl = serverUrl + "/App/GoogleIceServer"
        ScreenShotLog = serverUrl + "/App/ScreenShotLog"
        CameraControlUrl = serverUrl + "/App/ControlCamera"
        vendorVaildatePhonelogin = serverUrl + "/ValidatePhonelogin"
        vendorLogin = serverUrl + "/login"

        Log.d(TAG, "serverUrl = " + serverUrl)
        Log.d(TAG, "voipUrl = " + voipUrl)
    }

    /**
     * Only the context constructor sets this. Reading it on an object built by the other
     * constructor throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
}
