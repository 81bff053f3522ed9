/*
 * Exercises FileHelper's mapping of Uris to paths, its file reading, writing and moving, and its
 * storage permission request. document registers a documents provider for an authority with the
 * shadow package manager and builds a document Uri for it, so getFilePath meets a provider the
 * device has. A file Uri must map to its absolute path, while these download and media documents
 * must map to an empty string.
 */
package tw.com.dalvelio.appstore.util

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.DocumentsContract
import com.miroto.eteam.AppTestRunner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class FileHelperTest {
    /**
     * A getter, so each use fetches the current test's application rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A document of a documents provider that the device has, as a file picker hands it back. */
    private fun document(authority: String, id: String): Uri {
        val info = ResolveInfo().apply { providerInfo = ProviderInfo().apply { this.authority = authority; packageName = "android"; name = authority } }
        // Answering the documents provider intent with this info is what makes the authority look
        // installed to the package manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), info)
        return DocumentsContract.buildDocumentUri(authority, id)
    }

    @Test
    fun filePathIsThePathOrEmptyWhenItCannotBeMapped() {
        val file = File(app.filesDir, "report 1.pdf")
        assertEquals(file.absolutePath, FileHelper.getFilePath(Uri.fromFile(file), null))
        assertEquals("", FileHelper.getFilePath(document("com.android.providers.downloads.documents", "msf:12"), null))
        assertEquals("", FileHelper.getFilePath(document("com.android.providers.media.documents", "document:12"), null))
    }

    @Test
    fun readsMultibyteTextWhole() {
        val path = FileHelper.getLocation("utf8.txt")
        // "héllo 世界" is 13 UTF-8 bytes, with é taking 2 and each Chinese character 3, so a read
        // that cut or split multibyte characters would not match.
        assertTrue(FileHelper.writeAbsoluteFile(path, "héllo 世界"))
        // Kotlin's String(ByteArray) decodes as UTF-8, the same as the text was written.
        assertEquals("héllo 世界", String(FileHelper.readAbsoluteFileByte(path)!!))
    }

    @Test
    fun moveTellsWhetherTheFileMoved() {
        val path = FileHelper.getLocation("move.txt")
        FileHelper.writeAbsoluteFile(path, "x")
        assertTrue(FileHelper.moveAbsoluteFile(path, "$path.moved"))
        // The source no longer exists after the first move, so the second move must report false.
        assertFalse(FileHelper.moveAbsoluteFile(path, "$path.again"))
    }

    @Test
    fun storagePermissionIsAskedUnderTheCallersCode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FileHelper.grantExternalPermission(activity, 7)
        // The caller's code, 7, must appear unchanged on the request the activity recorded.
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
    }
}
