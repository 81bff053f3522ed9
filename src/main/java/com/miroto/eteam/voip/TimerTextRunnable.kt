package com.miroto.eteam.voip

import kotlin.jvm.internal.Ref

class TimerTextRunnable(
    private val activity: RTCActivity,
    private val minutes: Ref.IntRef,
    private val seconds: Ref.IntRef
) : Runnable {
    override fun run() {
        // Seconds padded to two digits: 3 minutes 7 seconds shows "3 : 07".
        activity.binding.singleCallTimerText.text = String.format("%d : %02d", minutes.element, seconds.element)
    }
}
