/*
 * Checks that showing a tapped photo in the single-item image picker returns quickly and fills the
 * preview afterwards. A small JPEG is written to the cache, ShowPhoto is called with its file URI,
 * and the preview view is polled until it is visible.
 */
package com.miroto.eteam.ui.activity

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class ImagePickerActivityTest {
    @Test
    fun tappedImagePreviewShowsWithoutHoldingTheScreen() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity::class.java).putExtra("isSinglePicker", true)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
        val photo = File(picker.cacheDir, "tap.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val start = System.currentTimeMillis()
        picker.ShowPhoto(Uri.fromFile(photo))
        // ShowPhoto must return within 500 ms, and the preview need not be visible yet.
        // PageEvents.until then idles the main looper until it is.
        assertTrue(System.currentTimeMillis() - start < 500)
        PageEvents.until { picker.findViewById<View>(R.id.ui_photo).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.ui_photo).visibility)
    }
}
