/*
 * Clears the "url" preferences and expects a ServerHelper built with that context to give the same
 * login and employee info URLs as one built without a context.
 */
package tw.com.dalvelio.appstore.util

import com.miroto.eteam.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class ServerHelperTest {
    @Test
    fun withoutAStoredWebEntryTheEndpointsAreTheDefaults() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("url", 0).edit().clear().commit()
        val stored = ServerHelper(context = app)
        val defaults = ServerHelper()
        assertEquals(defaults.loginUrl, stored.loginUrl)
        assertEquals(defaults.empInfoUrl, stored.empInfoUrl)
    }
}
