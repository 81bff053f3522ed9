package com.miroto.eteam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import eteam.stub.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.miroto.eteam.ui.activity.InitActivity

/** Does Android's part: the app's settings point at the local stand-in servers, then the app starts as a device starts it. */
object AppHarness {
    /**
     * The server is started on first use and shared by every test in the run.
     */
    val api: ApiServer by lazy { ApiServer.start().also { ApiServer.trustAll() } }

    /** The "url" settings are on the device before the process starts, so onCreate runs again with them in place. */
    fun startApp(settings: Map<String, String> = emptyMap()): MyApplication {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // A fixed ANDROID_ID keeps the device id the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e7a1c0ffee0d00d")
        val edit = app.getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("web", api.apiBase())
        // The settings are written after "web", so they can override it.
        settings.forEach { (k, v) -> edit.putString(k, v) }
        // commit writes the settings at once, so onCreate reads them.
        edit.commit()
        app.onCreate()
        return app
    }

    fun launch(settings: Map<String, String> = emptyMap()): Activity {
        startApp(settings)
        // setup runs create, start and resume, as a real launch does.
        return follow(Robolectric.buildActivity(InitActivity::class.java).setup().get())
    }

    /** Starts the activity the showing one starts (the last, on top, when several were), and returns the one left showing. */
    fun follow(start: Activity, waitMs: Long = 5000): Activity {
        var showing = start
        // The deadline only limits the wait while the showing activity is finishing.
        val end = System.currentTimeMillis() + waitMs
        while (true) {
            ShadowLooper.idleMainLooper()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var next: Intent? = null
            // intents without a component (the permission dialog, the dialer) are the system's to show
            while (true) next = (app.nextStartedActivity ?: break).takeIf { it.component != null } ?: next
            if (next == null) {
                // It returns when nothing new was started and the showing activity stays up, or
                // when time is up.
                if (!showing.isFinishing || System.currentTimeMillis() > end) return showing
                Thread.sleep(50); continue
            }
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            // The activity is built with the intent, so its extras reach it.
            showing = Robolectric.buildActivity(cls, next).setup().get()
        }
    }
}
