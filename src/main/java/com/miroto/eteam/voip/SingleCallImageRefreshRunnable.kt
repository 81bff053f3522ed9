package com.miroto.eteam.voip

import android.graphics.Bitmap

import kotlin.jvm.internal.Ref

/**
 * Reads the ref when run, so the latest assigned bitmap is shown.
 */
class SingleCallImageRefreshRunnable(private val activity: RTCActivity, private val bitmapRef: Ref.ObjectRef<Bitmap?>): Runnable {
    override fun run() {
        activity.binding.singleCallImg.setImageBitmap(bitmapRef.element)
    }
}
