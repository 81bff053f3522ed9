/*
 * Waits for the camera with a one-second poll capped at 20 checks, sharing the flag, counter and
 * intent with the caller through Ref holders. Once the camera is free it clears the flag, hides
 * the progress view on the UI thread and opens the camera for a result.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.util.Log
import android.view.View
import com.miroto.eteam.util.CPCCheckHelper
import kotlin.jvm.internal.Ref
import tw.com.dalvelio.appstore.util.AppConfig

class SelectImageCameraThread(
        private val check: Ref.BooleanRef,
        private val count: Ref.IntRef,
        private val activity: WebViewActivity,
        private val cameraIntent: Ref.ObjectRef<Intent>
) : Thread() {
    override fun run() {
        while (check.element) {
            if (count.element < 20) {
                if (CPCCheckHelper().isCameraAvailable(activity)) {
                    check.element = false
                    AppConfig.Static.set_apply_camera(false)
                    try {
                        activity.runOnUiThread {
                            activity.binding.uiProgress.visibility = View.GONE
                        }
                        activity.startActivityForResult(
                                cameraIntent.element,
                                activity.REQUEST_CAMERA_GET
                        )
                    } catch (e: Exception) {
                        Log.d(activity.TAG, "SelectImage openCamera error = " + e.message)
                    }
                }
                // The counter still advances after a start: from 0, with the camera free on the
                // third check, count ends at 3 and the loop exits because check is false.
                count.element++
                sleep(1000)
            } else {
                break
            }
        }
    }
}
