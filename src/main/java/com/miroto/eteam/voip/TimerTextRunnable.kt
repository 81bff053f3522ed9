/*
 * Writes a minutes-and-seconds pair into the call screen's timer text when run.
 */
package com.miroto.eteam.voip

class TimerTextRunnable(
    private val activity: RTCActivity,
    private val minutes: Int,
    private val seconds: Int
) : Runnable {
    override fun run() {
        // Seconds pad to two digits: 3 and 5 show "3 : 05".
        activity.binding.singleCallTimerText.text = String.format("%d : %02d", minutes, seconds)
    }
}
