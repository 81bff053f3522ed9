/*
 * Builds call notifications with NoticeHelper on a started app. Two Voip_12 notices for 101 and
 * 202 must each have a small icon. Both their answer intent and their content intent must carry
 * their own voipinfo. Call, miss_voip and Calling must also build.
 */
package tw.com.dalvelio.appstore.util

import android.app.Notification
import android.app.PendingIntent
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Call notifications as the call services build them. */
@RunWith(AppTestRunner::class)
class NoticeHelperTest {
    private val voice = NoticeHelper.NotificationID.VOICE.id

    @Test
    fun callStyleNoticesHaveAnIconAndEachCarriesItsOwnCall() {
        val app = AppHarness.startApp()
        val calls = listOf(101, 202).map { NoticeHelper<Any>().Voip_12(app, it, "eTeam", "Bob Wu", "", voice, voipinfo = "call$it") }
        calls.forEach { assertNotNull(it.smallIcon) }
        val answers = calls.map { it.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent::class.java)!! }
        // Answer intents come first and content intents second, which gives the expected order
        // call101, call202, call101, call202.
        val opened = (answers + calls.map { it.contentIntent }).map { shadowOf(it).savedIntent.getStringExtra("voipinfo") }
        assertEquals(listOf("call101", "call202", "call101", "call202"), opened)
    }

    @Test
    fun callNoticesWithoutAScreenClassAreBuilt() {
        val app = AppHarness.startApp()
        val notice = NoticeHelper<Any>()
        assertNotNull(notice.Call(app, 7, "eTeam", "Bob Wu", "", voice))
        assertNotNull(notice.miss_voip(app, 7, "eTeam", "Bob Wu", "", voice))
        assertNotNull(notice.Calling(app, 7, "eTeam", "Bob Wu", ""))
    }
}
