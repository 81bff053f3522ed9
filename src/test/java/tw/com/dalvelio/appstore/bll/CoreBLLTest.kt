/*
 * Checks that CoreBLL's server calls report failure through their callbacks when an answer is
 * empty, unreadable or refused. It also checks that mobile client info asked for while hasNetwork
 * is false still succeeds after it is set back to true. startAppWith runs a JDK HttpServer on the
 * loopback address that answers each endpoint with a fixed body, and starts the app with its "web"
 * setting pointed there. stop shuts that server after each test. Each test stores its callback
 * results in variables and polls LoginFlow.waitFor until all are set, then asserts.
 */
package tw.com.dalvelio.appstore.bll

import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

/** Server calls whose answer is not the one hoped for still come back through their callbacks. */
@RunWith(AppTestRunner::class)
class CoreBLLTest {
    /**
     * Stays null when a test never calls startAppWith, as the second test does, so stop's safe
     * call skips it.
     */
    private var web: HttpServer? = null

    /** A web server answering each endpoint under /api/ with the given body, and the app pointed at it. */
    private fun startAppWith(vararg answers: Pair<String, String>) {
        // Port 0 lets the OS choose a free port, and the app is then given the port that was
        // actually bound.
        web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/") { ex ->
                val body = answers.toMap()[ex.requestURI.path.removePrefix("/api/")].orEmpty().toByteArray()
                // In sendResponseHeaders, -1 means no body follows and 0 would mean a chunked
                // body, so an empty answer has to be sent as -1.
                ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        AppHarness.startApp(mapOf("web" to "http://127.0.0.1:${web!!.address.port}/api"))
    }

    @After
    fun stop() { web?.stop(0) }

    @Test
    fun unreadableOrRefusedAnswersReachTheCallback() {
        // These are three kinds of failure: an empty body, an HTML page, and well-formed JSON
        // whose isSuccess is false.
        startAppWith("ValidatePhonelogin" to "", "unixtime" to "<html></html>", "App/GoogleIceServer" to """{"isSuccess":false,"error":"no ice"}""")
        // A null entry marks a callback that has not returned yet.
        val results = arrayOfNulls<Boolean>(3)
        CoreBLL.vendorVailddatePhoneLogin("0911000002") { success, _, _ -> results[0] = success }
        CoreBLL.getServerUnixTime { success, _, _ -> results[1] = success }
        CoreBLL.getGoogleIceServer { success, _, _ -> results[2] = success }
        LoginFlow.waitFor { results.all { it != null } }
        assertEquals(listOf(false, false, false), results.toList())
    }

    @Test
    fun clientInfoWaitingForTheNetworkIsSentWhenItReturns() {
        AppHarness.startApp()
        AppConfig.osVersion = "15"; AppConfig.deviceName = "phone"; AppConfig.deviceModel = "m"; AppConfig.deviceBrand = "b"
        AppConfig.uid = "5e7a1c0ffee0d00d"
        // Records from before this call are counted here, so the last assertion sees only what
        // this call adds.
        val sent = AppHarness.api.records("mobile/client").size
        var result: Boolean? = null
        AppConfig.hasNetwork.set(false)
        CoreBLL.sendMobileClientInfo { success, _ -> result = success }
        AppConfig.hasNetwork.set(true)
        LoginFlow.waitFor { result != null }
        assertEquals(true, result)
        // Exactly one more mobile/client record means the request was neither lost nor sent twice.
        assertEquals(sent + 1, AppHarness.api.records("mobile/client").size)
    }
}
