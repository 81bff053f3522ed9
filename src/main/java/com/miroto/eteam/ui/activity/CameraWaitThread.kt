/*
 * Polls once per second, up to 30 checks, until the camera is free, then opens the camera intent
 * for a result. The caller shares the loop flag, counter and intent through Ref holders, so it can
 * stop the wait by clearing check and can read how many checks ran.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import com.miroto.eteam.util.CPCCheckHelper
import kotlin.jvm.internal.Ref
import tw.com.dalvelio.appstore.util.AppConfig

class CameraWaitThread(
        private val check: Ref.BooleanRef,
        private val count: Ref.IntRef,
        private val activity: WebViewActivity,
        private val cameraIntent: Ref.ObjectRef<Intent>
) : Thread() {
    override fun run() {
        while (check.element) {
            if (count.element < 30) {
                if (CPCCheckHelper().isCameraAvailable(activity)) {
                    check.element = false
                    AppConfig.Static.set_apply_camera(false)
                    activity.startActivityForResult(
                            cameraIntent.element,
                            activity.REQUEST_CAMERA_GET
                    )
                }
                count.element++
                sleep(1000)
            } else {
                break
            }
        }
    }
}
