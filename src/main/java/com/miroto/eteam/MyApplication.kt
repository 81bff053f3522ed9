/*
 * Sets up process-wide state when the app starts: it installs a crash handler, puts itself, a
 * server helper and a Volley request queue into AppConfig's static fields, refreshes the
 * notification channels and records device details. It then asks Firebase Messaging for the
 * registration token and CoreBLL for ICE server data. Both answers come back through callbacks:
 * the token goes into AppConfig and the server list into the IceServer shared preferences.
 * fcmToken is only set once the token callback succeeds, so it may still be unset right after
 * startup.
 */
package com.miroto.eteam

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.util.Log

import com.android.volley.toolbox.Volley
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.miroto.eteam.util.CrashHandler

import org.json.JSONObject

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.receiver.NetworkReceiver
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper
import tw.com.dalvelio.appstore.util.ServerHelper

class MyApplication: Application() {
    val TAG = "MyApplication"

    override fun onTrimMemory(level: Int) {
        // Garbage collection is requested only for the background, moderate and complete trim
        // levels; every level still reaches the superclass.
        if (level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) Runtime.getRuntime().gc()
        super.onTrimMemory(level)
    }
    fun uriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        CrashHandler.getInstance()?.init(this)

        //配置Static Variables
        AppConfig.myApp = this
        AppConfig.serverHelper = ServerHelper(context = this)

        //取得是否有網路連線狀態
        NetworkReceiver.hasNetwork()
        //設定相關網路工具
        AppConfig.requestQueue = Volley.newRequestQueue(applicationContext)
        NoticeHelper<Any>().refreshChannel(this@MyApplication)
        //取得裝置相關資訊
        if (AppConfig.deviceName == null) {
            // The name is built only when none is stored yet, joining manufacturer and product
            // with an underscore; a manufacturer Google with product sdk gives Google_sdk.
            AppConfig.deviceName = Build.MANUFACTURER +"_"+ Build.PRODUCT
        }
        AppConfig.deviceModel = Build.MODEL
        AppConfig.osVersion = Build.VERSION.RELEASE
        AppConfig.deviceBrand = Build.BRAND

        Log.d(TAG, "Start get FCM Token")
        if( FirebaseMessaging.getInstance() != null) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.d(TAG, "FCM getInstanceId failed", task.exception)
                        // On failure only the exception is logged, and AppConfig.fcmToken keeps
                        // whatever value it already had.
                        return@OnCompleteListener
                    }
                    // Get new FCM registration token
                    val token = task.result
                    AppConfig.fcmToken = token
                    Log.d(TAG, "FCM Token = $token")
                })
        }

        uriExposure()

        //getGoogleIceServer
        try {
            // The try covers the call that starts the request; the callback receives a success
            // flag, the response body and an error value.
            tw.com.dalvelio.appstore.bll.CoreBLL.getGoogleIceServer {
                    success: Boolean, result: String?, error: Any? ->
                Log.d(TAG, "getGoogleIceServer success = $success")

                if (success) {
                    // On success the response's data array is stored as a JSON string under the
                    // IceServer key of the private IceServer preferences, replacing any earlier
                    // list; apply writes it asynchronously.
                    val iceServers = JSONObject(result).getJSONArray("data")
                    this.getSharedPreferences("IceServer", Context.MODE_PRIVATE).edit()
                        .putString("IceServer", iceServers.toString()).apply()
                    Log.d(TAG, "getIceServerViaGoogleApi store success return = $iceServers")
                } else {
                    Log.d(TAG, "getIceServerViaGoogleApi error = $error")
                }
            }
        } catch (ex: java.lang.Exception) {
            Log.d(TAG, "getIceServer err= ${ex.message}")
        }

    }
}
