package com.miroto.eteam.util

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.hardware.Camera

class CPCCheckHelper {
    /** Whether the camera can be opened now: not disabled by the device policy and not held elsewhere. */
    @Suppress("DEPRECATION")
    fun isCameraAvailable(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // With null, any admin on the device that disables the camera counts.
        if (dpm.getCameraDisabled(null)) return false
        var camera: Camera? = null
        return try {
            camera = Camera.open()
            camera != null
        } catch (e: RuntimeException) {
            false
        } finally {
            // Released on every path, so the probe never keeps the camera open.
            camera?.release()
        }
    }
}
