package com.miroto.eteam.voip

import android.graphics.Bitmap

/**
 * Shows the bitmap on the call screen's image view.
 */
class SingleCallImageRunnable(private val activity: RTCActivity, private val bitmap: Bitmap?): Runnable {
    override fun run() {
        activity.binding.singleCallImg.setImageBitmap(bitmap)
    }
}
