/*
 * Launches the app through AppHarness, following the activities it starts, then prints the class
 * of the activity left showing and each visible non-blank text in its views. It draws the window's
 * decor view into a bitmap and writes it as PNG to the launcher.png system property,
 * target/launcher.png by default.
 */
package com.miroto.eteam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: `mvn test -Dtest=Launcher` runs the app from its launcher activity and shows what is on screen. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val activity = AppHarness.launch()
        val root = activity.window.decorView
        println("Showing: ${activity.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        // maxOf(…, 1) keeps createBitmap from throwing when the window has width or height 0.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launcher.png", "target/launcher.png"))
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    /**
     * A view that is not visible is skipped with all its children; only TextViews, subclasses
     * included, give text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
