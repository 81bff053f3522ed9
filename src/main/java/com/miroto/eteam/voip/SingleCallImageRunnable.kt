package com.miroto.eteam.voip

import android.graphics.Bitmap

import kotlin.jvm.internal.Ref

/**
 * Posts the bitmap held in the ref at run time, not when the runnable was built.
 */
class SingleCallImageRunnable(private val activity: RTCActivity, private val bitmapRef: Ref.ObjectRef<Bitmap?>): Runnable {
    override fun run() {
        activity.binding.singleCallImg.setImageBitmap(bitmapRef.element)
    }
}
