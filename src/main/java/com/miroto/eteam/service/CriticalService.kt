/*
 * Shows a critical alert as a foreground notification built from the "title", "body" and
 * "uniqueCount" extras, then waits for a broadcast confirming it. The start command registers
 * confirmCriticalNotificationReceiver for ACTION_CRITICAL_RECEIVER. A "CONFIRM" action cancels the
 * notification with the id carried in that broadcast and stops the service, while "CANCEL" and
 * "DELETE" are only logged. onDestroy unregisters the receiver and leaves the foreground.
 */
package com.miroto.eteam.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.NoticeHelper

class CriticalService : Service() {
    private val TAG = "CriticalService"
    /**
     * A value in 0..999 chosen per instance and used only in log lines, to tell service instances
     * apart.
     */
    var id: Int = (Math.random() * 1000).toInt()
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "CriticalService onStartCommand $id")
        if (intent != null) {
            try {
                // Missing extras, title or body throw inside the try and are only logged, so the
                // service stays started without a notification or a registered receiver.
                val data: Bundle = intent.extras!!

                val title = data.getString("title")
                val body = data.getString("body")

                // getInt returns 0 when the key is absent, and startForeground rejects id 0 with
                // an exception that the catch logs. This number is also the id that CONFIRM later
                // cancels.
                val uniqueCount = data.getInt("uniqueCount")

                val notification = NoticeHelper<Any>().criticalAlert(
                    AppConfig.myApp!!.applicationContext,
                    uniqueCount,
                    title!!,
                    body!!
                )

                startForeground(uniqueCount, notification)

                val filter = IntentFilter(ACTION_STRING_CRITICAL_RECEIVER)
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
                registerReceiver(confirmCriticalNotificationReceiver, filter, RECEIVER_NOT_EXPORTED)
            } catch (e: Exception) {
                Log.d(TAG, "onStartCommand error : ${e.message}")
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        Log.d(TAG, "CriticalService onCreate $id")
        super.onCreate()
    }

    var confirmCriticalNotificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "CriticalService onReceive : ${intent?.extras.toString()}")

            // The intent is dereferenced outside the try, so a null intent throws here instead of
            // being logged.
            if (intent!!.action != null) {
                try {
                    if (intent.action == ACTION_STRING_CRITICAL_RECEIVER) {
                        if (intent.extras!!.containsKey("action")) {
                            Log.d(TAG, "intent extra action = ${intent.extras!!.getString("action")}")
                            // The when has no else branch, so any other action value is ignored.
                            when (intent.extras!!.getString("action")) {
                                ACTION_STRING_CONFIRM_CALL -> {
                                    val uniqueCount =
                                        intent.extras!!.getInt("uniqueCount")


                                    val manager =
                                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                                    try {
                                        // The id is read from the confirming broadcast rather than
                                        // kept from the start command, so the sender must echo the
                                        // uniqueCount the alert was shown with.
                                        manager.cancel(intent.extras!!.getInt("uniqueCount"))
                                        Log.d(
                                            TAG,
                                            "Notification confirm id = ${intent.extras!!.getInt("uniqueCount")}"
                                        )
                                    } catch (e: Exception) {
                                        Log.d(TAG, "Broadcast Receiver cancel fail : ${e.message}")
                                    }

                                    // Stopping the service leads to onDestroy, which unregisters
                                    // this receiver. Passing true also removes the foreground
                                    // notification.
                                    stopForeground(true)
                                    stopSelf()
                                }

                                ACTION_STRING_CANCEL -> {
                                    Log.d(TAG, "Notification CANCEL")
                                }

                                ACTION_STRING_DELETE -> {
                                    Log.d(TAG, "Notification Delete")
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.d(TAG, "Critical Receiver error = ${e.message}")
                }
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "CriticalService onDestroy")
        // No start command may have registered the receiver, for example when the intent was
        // null; unregistering it then throws, which is caught here.
        try {
            unregisterReceiver(confirmCriticalNotificationReceiver)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "unregisterReceiver error : ${e.message}")
        }
        stopForeground(true)
        stopSelf()
        super.onDestroy()
    }

    companion object {
        /**
         * This is the action the receiver filters on. The other three constants are values of the
         * "action" extra that the receiver compares against.
         */
        const val ACTION_STRING_CRITICAL_RECEIVER: String = "ACTION_CRITICAL_RECEIVER"
        const val ACTION_STRING_CONFIRM_CALL: String = "CONFIRM"
        const val ACTION_STRING_CANCEL: String = "CANCEL"
        const val ACTION_STRING_DELETE: String = "DELETE"
    }
}
