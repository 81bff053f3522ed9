/*
 * Checks that WebHelper.getAttach ends with ok false in its last callback when the download server
 * never replies. The held list keeps the first socket referenced so it stays open.
 * PageEvents.until waits up to 45 s for the callback.
 */
package tw.com.dalvelio.appstore.util.Extension

import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.ui.activity.PageEvents
import com.miroto.eteam.util.WebHelper
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import tw.com.dalvelio.appstore.util.FileHelper

@RunWith(AppTestRunner::class)
class GetFileAsyncTest {
    /** A server that takes the first connection and never answers it, then closes each later one. */
    @Test
    fun aServerThatNeverAnswersEndsAsAFailedDownload() {
        val server = ServerSocket(0)
        val held = mutableListOf<Socket>()
        // The thread is a daemon, so its endless accept loop cannot keep the JVM alive.
        // server.close makes accept throw, which ends the thread.
        thread(isDaemon = true) { held += server.accept(); while (true) server.accept().close() }
        var success: Boolean? = null
        WebHelper.getAttach("http://127.0.0.1:${server.localPort}/www.zip", FileHelper.getLocation("www.zip"), linkedMapOf(),
            { _, _, _, _, _ -> }) { _, ok, _, _ -> success = ok }
        PageEvents.until(45000) { success != null }
        assertEquals(false, success)
        server.close()
    }
}
