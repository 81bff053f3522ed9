/*
 * Reports the SIM slot count, SIM states and active carrier subscriptions, and asks an activity
 * for the phone-state permission these reads may need. The query methods catch exceptions and
 * return false, an empty string or an error entry instead of throwing.
 */
package com.miroto.eteam.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import tw.com.dalvelio.appstore.util.AppConfig

/**
 * Reads SIM and carrier details through the app-wide context held in AppConfig.Static.myApp.
 */
class SIMHelper {
    val TAG = "SIMHelper"
    var telephoneManager: TelephonyManager? = null
    var subscriptionManager: SubscriptionManager? = null

    init {
        // Throws if AppConfig.Static.myApp is null, so it must be set before construction.
        telephoneManager = AppConfig.Static.myApp!!.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        subscriptionManager = SubscriptionManager.from(AppConfig.Static.myApp!!.applicationContext)
    }

    fun grantPhoneStatePermission(activity: Activity, requestCode: Int?) {
        /*<-- 執行時權限--> */
        var permissionArray = listOf(Manifest.permission.READ_PHONE_STATE).toTypedArray()
        permissionArray.forEach { permission ->
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole array once, at the first missing permission; the answer
                // arrives in the activity's onRequestPermissionsResult with requestCode, or with
                // 101 when requestCode is null.
                activity.requestPermissions(permissionArray, requestCode ?: 101)
                return@grantPhoneStatePermission
            }
        }
    }

    fun isDualSIM() = try {
        telephoneManager!!.phoneCount >= 2
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun hasDualSIM() = try {
        // Needs more than one entry from getNetworkOperatorName; a failed lookup there leaves a
        // single error entry, so the result is false.
        isDualSIM() && getNetworkOperatorName().count() > 1
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun getMainSIMState() = try {
        // Slot index 0; the int state constant is returned as decimal text, or "" on failure.
        telephoneManager!!.getSimState(0).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    fun getSecondSIMState() = try {
        telephoneManager!!.getSimState(1).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    fun getNetworkOperatorName(): ArrayList<CharSequence> {
        val operator = ArrayList<CharSequence>()//"中華電信"
        try {
            // Entries are numbered from 1 in list order, giving "SIM1/<carrier>" plus "/<number>"
            // when a number is known. A null list or a missing permission throws here, and the
            // exception message becomes the only entry.
            SubscriptionManager.from(AppConfig.Static.myApp!!.applicationContext).activeSubscriptionInfoList!!.forEachIndexed { i, s ->
                operator.add("SIM${i + 1}/${s.carrierName}${if (s.number.isNullOrEmpty()) "" else "/${s.number}"}")
            }
        } catch (e: Exception) {
            operator.add("${e.message}")
        }

        return operator
    }

    fun checkExternalPermission(): Boolean {
        return true
    }
}
