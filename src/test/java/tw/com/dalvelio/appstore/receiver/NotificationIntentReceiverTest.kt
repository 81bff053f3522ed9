/*
 * Posts a confirm notification with id 42 through NoticeHelper and fires the PendingIntent of its
 * action titled with the R.string.NO text. It then expects no notification with that id to remain.
 */
package tw.com.dalvelio.appstore.receiver

import android.app.NotificationManager
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.FCMReceiveActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.util.NoticeHelper

@RunWith(AppTestRunner::class)
class NotificationIntentReceiverTest {
    @Test
    fun noActionCancelsItsNotification() {
        val app = AppHarness.startApp()
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        NoticeHelper<FCMReceiveActivity>().confirm(app, 42, "Join?", "Meeting", "", intentClass = FCMReceiveActivity::class.java)
        assertNotNull(notices.getNotification(42))
        notices.getNotification(42).actions.single { it.title == app.getString(R.string.NO) }.actionIntent.send()
        // Runs the work the sent intent left on the main looper before the notification is looked
        // up again.
        ShadowLooper.idleMainLooper()
        assertNull(notices.getNotification(42))
    }
}
