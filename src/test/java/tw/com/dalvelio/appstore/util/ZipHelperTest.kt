/*
 * Builds a zip in memory holding a directory entry sub/ and a file sub/a.txt, and unpacks it with
 * ZipHelper.unzipToInternal into files/unpacked. The call must return true, and the file's text
 * must be found at unpacked/sub/a.txt.
 */
package tw.com.dalvelio.appstore.util

import com.miroto.eteam.AppTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class ZipHelperTest {
    @Test
    fun unzipToInternalPutsSubfolderFilesUnderTheTarget() {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { z ->
            z.putNextEntry(ZipEntry("sub/")); z.closeEntry()
            z.putNextEntry(ZipEntry("sub/a.txt")); z.write("hello".toByteArray()); z.closeEntry()
        }
        val target = File(RuntimeEnvironment.getApplication().filesDir, "unpacked")
        assertTrue(ZipHelper.unzipToInternal(target.path, ByteArrayInputStream(zip.toByteArray())))
        assertEquals("hello", File(target, "sub/a.txt").readText())
    }
}
