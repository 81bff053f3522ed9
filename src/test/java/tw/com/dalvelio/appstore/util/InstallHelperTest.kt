/*
 * Checks that InstallHelper.dialogDownload saves a file from the test API and starts the package
 * installer. The installer must get a content Uri from the app's FileProvider with read access
 * granted, and the bytes behind it must equal the file saved under appstore/. The test clears
 * FileProvider's cache and creates the provider for the com.miroto.eteam.fileprovider authority.
 * It then polls the activity's started intents until one appears.
 */
package tw.com.dalvelio.appstore.util

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.ui.activity.PageEvents
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class InstallHelperTest {
    @Test
    fun aDownloadedApkGoesToTheInstallerAsAContentUriItCanRead() {
        AppHarness.startApp()
        // FileProvider keeps each authority's folders for the process; each test has its own data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The provider is created before the download, so the content Uri the helper builds can be
        // opened at the end.
        Robolectric.buildContentProvider(FileProvider::class.java).create(activity.packageManager.resolveContentProvider("com.miroto.eteam.fileprovider", 0)!!)
        InstallHelper.dialogDownload(AppHarness.api.apiBase() + "/App/download/www_20250101.zip", activity) { _, _ -> }
        var install: Intent? = null
        // nextStartedActivity removes what it returns, so the intent is kept in install the moment
        // it appears.
        PageEvents.until { install = shadowOf(activity).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install!!.action)
        assertEquals("content", install!!.data!!.scheme)
        // Masking with the flag checks only the read grant and ignores any other flags set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val saved = File(FileHelper.getLocation("appstore/www_20250101.zip")).readBytes()
        assertArrayEquals(saved, activity.contentResolver.openInputStream(install!!.data!!)!!.readBytes())
    }
}
