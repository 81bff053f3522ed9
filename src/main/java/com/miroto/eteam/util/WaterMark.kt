package com.miroto.eteam.util

import android.app.Activity
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.miroto.eteam.databinding.WatermarkBinding
import tw.com.dalvelio.appstore.util.AppConfig
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class WaterMark() {
    lateinit var rootview: ConstraintLayout
    /**
     * Returns the binding root at once; the text is filled in later on the UI thread. A missing
     * employee record yields an empty email.
     */
    fun WaterMark(context: Activity,view: WatermarkBinding): View {
        val email = AppConfig.empTO?.email ?: ""
        context.runOnUiThread {
            view.rootView3.text = email
            view.rootView6.text = email
            getTime(context, view)
        }
        return view.root
    }

    // Shows the current time and re-posts itself on the handler every second until the activity
    // is destroyed
    private fun getTime(context: Activity, view: WatermarkBinding) {
        var str = ""
        var handler = Handler()
        // run() is called directly, so the first update happens on the calling thread, which here
        // is the UI thread. Later updates come from the handler, so all view writes stay on the
        // thread that created the handler.
        object : Thread(){
            override fun run() {
                str = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"))
                view.rootView2.text = str
                view.rootView7.text = str

                // Re-posting this same Runnable repeats every second while the activity lives, so
                // the views and handler are let go once it is destroyed.
                if (!context.isDestroyed) handler.postDelayed(this, 1000)
            }
        }.run()
    }
}
