/*
 * Holds one system Vibrator in a companion object and starts or cancels waveform vibrations
 * through it.
 */
package com.miroto.eteam.util

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import tw.com.dalvelio.appstore.util.AppConfig

class VibrationHelper {
    /**
     * Needs AppConfig.Static.myApp to be set before first use, or the init block throws.
     */
    companion object Static {
        var vibrator: Vibrator

        init {
            vibrator = AppConfig.Static.myApp!!.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        fun Vibrator(millinsecond: LongArray, strength: Int, repeat: Int) {
            val amplitudes = IntArray(millinsecond.size)
            amplitudes.fill(strength, 0, amplitudes.size)
            // millinsecond alternates off and on durations, starting with an initial delay; repeat
            // is the index to loop back to, or -1 to play once.
            vibrator.vibrate(VibrationEffect.createWaveform(millinsecond, repeat))
        }

        fun StopVibration() {
            vibrator.cancel()
        }
    }
}
