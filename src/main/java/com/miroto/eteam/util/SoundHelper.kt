/*
 * Loads six raw sound clips into one SoundPool when constructed, then plays or stops them through
 * that pool.
 */
package com.miroto.eteam.util

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.miroto.eteam.R
import tw.com.dalvelio.appstore.util.AppConfig

class SoundHelper {
    val context: Context? = null

    /**
     * Passed to play as SoundPool sound IDs; SoundPool.load returns one such ID for each clip it
     * loads.
     */
    var RECEIVED = 1
    var IMPORTANT = 2
    var ALARM = 3
    var WARNING = 4
    var CONFIRM = 5
    var WAITCALL = 6

    var soundpool: SoundPool? = null

    init {
        // Allows up to 10 streams at once on the system audio stream. load runs in the background,
        // so playing a clip before it has finished loading gives no sound.
        soundpool = SoundPool(10, AudioManager.STREAM_SYSTEM, 1).apply {
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.receivedmessage, 1)
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.alarm, 1)
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.begin, 1)
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.busy, 1)
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.confirm, 1)
            load(AppConfig.Static.myApp!!.applicationContext, R.raw.waitanswer, 1)
        }
    }

    fun play(sound: Int) {
        soundpool!!.play(sound, 1f, 1f, 1, 0, 1f)
    }

    fun play(sound: Int, loop: Boolean): Int {
        return if (loop) {
            // A loop count of -1 repeats until stopped; the return value is the stream ID, and 0
            // means playback failed.
            soundpool!!.play(sound, 1f, 1f, 1, -1, 1f)
        } else {
            soundpool!!.play(sound, 1f, 1f, 1, 0, 1f)
        }
    }

    fun stop(sound: Int) {
        // SoundPool.stop takes a stream ID, such as the one returned by play(sound, loop).
        soundpool!!.stop(sound)
    }
}
