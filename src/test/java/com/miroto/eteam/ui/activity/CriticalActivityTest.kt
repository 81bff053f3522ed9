/*
 * Opens the critical alert with a title, body and count extra and checks that its handler has the
 * flashing runnable queued while it shows. After back and the full pause, stop and destroy
 * sequence, that runnable must no longer be pending.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import com.miroto.eteam.AppTestRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class CriticalActivityTest {
    @Test
    fun alertLeftWithBackStopsFlashing() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CriticalActivity::class.java)
            .putExtra("title", "Fire drill").putExtra("body", "Leave the building").putExtra("uniqueCount", 1001)
        val screen = Robolectric.buildActivity(CriticalActivity::class.java, intent).setup()
        val alert = screen.get()
        assertTrue(alert.handler.hasCallbacks(alert.runnable!!))
        alert.onBackPressed()
        screen.pause().stop().destroy()
        assertFalse(alert.handler.hasCallbacks(alert.runnable!!))
    }
}
