/*
 * Checks the call history screen that the app's "contacts" launcher shortcut opens. Starting
 * InitActivity publishes the shortcut, and its intent launches CallHistoryActivity. The tests
 * press the two tab buttons, which swap a CallHistoryFragment and a CallMissFragment and set the
 * title text to match. One test recreates the activity to check that the shown tab survives and
 * that no tab's fragment is added twice. Each click is followed by idling the main looper, so the
 * fragment transactions it posts run before the assertions.
 */
package com.miroto.eteam.ui.activity

import android.content.pm.ShortcutManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import com.miroto.eteam.ui.fragment.CallHistoryFragment
import com.miroto.eteam.ui.fragment.CallMissFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.miroto.eteam.AppTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class CallHistoryActivityTest {
    /**
     * Starts the app and runs InitActivity through setup so it publishes its dynamic shortcuts.
     * The screen is then launched with the intent of the one shortcut whose id is "contacts";
     * single throws if there is none or more than one.
     */
    private fun shortcut(): ActivityController<CallHistoryActivity> {
        val app = AppHarness.startApp()
        Robolectric.buildActivity(InitActivity::class.java).setup()
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single { it.id == "contacts" }
        return Robolectric.buildActivity(CallHistoryActivity::class.java, shortcut.intent).setup()
    }
    private fun openShortcut(): AppCompatActivity = shortcut().get()

    @Test
    fun contactsShortcutIsPublishedAtStartAndOpensHistory() {
        val activity = openShortcut()
        // single fails unless exactly one fragment exists at launch, so only the history tab may
        // be created up front.
        val history = activity.supportFragmentManager.fragments.single()
        assertTrue(history is CallHistoryFragment && history.isVisible)
    }

    @Test
    fun buttonsSwitchBetweenHistoryAndMissedTabs() {
        val activity = openShortcut()
        val title = activity.findViewById<TextView>(R.id.tv_call_text)
        activity.findViewById<android.view.View>(R.id.btn_call_miss).performClick()
        ShadowLooper.idleMainLooper()
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(activity.getString(R.string.callmiss), title.text)
        assertTrue(fragments.single { it is CallMissFragment }.isVisible)
        assertFalse(fragments.single { it is CallHistoryFragment }.isVisible)
        activity.findViewById<android.view.View>(R.id.btn_call_history).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.callhistory), title.text)
        assertTrue(fragments.single { it is CallHistoryFragment }.isVisible)
        assertFalse(fragments.single { it is CallMissFragment }.isVisible)
    }

    @Test
    fun rotatedScreenKeepsOneFragmentPerTabAndTheShownTab() {
        val screen = shortcut()
        screen.get().findViewById<android.view.View>(R.id.btn_call_miss).performClick()
        ShadowLooper.idleMainLooper()
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does. The single calls below fail if a tab has both a restored and a freshly added
        // fragment.
        val activity = screen.recreate().get()
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(activity.getString(R.string.callmiss), activity.findViewById<TextView>(R.id.tv_call_text).text)
        assertTrue(fragments.single { it is CallMissFragment }.isVisible)
        assertFalse(fragments.single { it is CallHistoryFragment }.isVisible)
        activity.findViewById<android.view.View>(R.id.btn_call_history).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(fragments.single { it is CallHistoryFragment }.isVisible)
        assertFalse(fragments.single { it is CallMissFragment }.isVisible)
    }
}
