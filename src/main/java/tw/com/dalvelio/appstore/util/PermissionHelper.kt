/*
 * Wraps runtime permission checks and requests in companion functions. The check functions call
 * ActivityCompat.checkSelfPermission per name and either collect the denied ones or test that all
 * are granted. The request functions either hand an array and request code to ActivityCompat, or
 * register an Activity Result launcher that reports one granted flag through a callback.
 */
package tw.com.dalvelio.appstore.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

import java.util.UUID

class PermissionHelper {
    companion object Static {
        /**
         * The answer arrives in the activity's own onRequestPermissionsResult under this
         * requestCode.
         */
        fun requestPermission(activity: Activity, requestCode: Int, permissionList: List<String>) {
            ActivityCompat.requestPermissions(activity, permissionList.toTypedArray(), requestCode)
        }

        /**
         * Returns a new list in input order, and an empty input gives an empty list.
         */
        fun checkDeinedPermission(permissionList: List<String>): List<String> {
            val deinedPremissions = mutableListOf<String>()
            for (p in permissionList) {
                // This uses AppConfig.myApp rather than a passed context, and the !! throws if it
                // is still null.
                if (ActivityCompat.checkSelfPermission(AppConfig.myApp!!, p) == PackageManager.PERMISSION_DENIED) {
                    deinedPremissions.add(p)
                }
            }

            return deinedPremissions
        }

        /**
         * An empty array gives true, because all over no elements is true.
         */
        fun hasPermissions(context: Context, permissionList: Array<String>) = permissionList.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        fun hasPermissions(context: Context, permission: String): Boolean {
            return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Registers a new launcher on every call, under a key of its own in the activity's result
         * registry, so it may be called after the activity has started (e.g. on a click). The
         * callback gets true only when every requested permission is granted, and the String
         * argument is always null.
         */
        fun requestPermissions(activity: ComponentActivity, permissions: Array<String>, callback: (Boolean, String?) -> Unit) {
            val requestMultiplePermissionsLauncher: ActivityResultLauncher<Array<String>> =
                activity.activityResultRegistry.register(
                    "PermissionHelper#" + UUID.randomUUID(), ActivityResultContracts.RequestMultiplePermissions()
                ) { isGranted: Map<String, Boolean> ->
                    val allPermissionGranted = permissions.all { isGranted[it] == true }
                    if (allPermissionGranted) {
                        callback.invoke(true, null)
                    } else {
                        callback.invoke(false, null)
                    }
                }

            requestMultiplePermissionsLauncher.launch(permissions)
        }

        /**
         * As with requestPermissions, each call registers under a fresh random key, and the
         * callback receives the contract's flag with a null String.
         */
        fun requestPermission(activity: ComponentActivity, permission: String, callback: (Boolean, String?) -> Unit) {
            val requestPermissionLauncher: ActivityResultLauncher<String> =
                activity.activityResultRegistry.register(
                    "PermissionHelper#" + UUID.randomUUID(), ActivityResultContracts.RequestPermission()
                ) { isGranted: Boolean ->
                    if (isGranted) {
                        callback.invoke(true, null)
                    } else {
                        callback.invoke(false, null)
                    }
                }

            requestPermissionLauncher.launch(permission)
        }
    }
}
