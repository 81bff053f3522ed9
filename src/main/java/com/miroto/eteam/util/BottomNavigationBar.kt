package com.miroto.eteam.util

import android.content.Context
import android.graphics.Rect
import android.view.View

/** Keeps a screen's content clear of the on-screen navigation bar. */
class BottomNavigationBar {
    private var usableHeightPrevious = 0

    /** True when the device shows a software navigation bar. */
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        // A missing resource gives id 0, which is read as no navigation bar.
        val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && context.resources.getBoolean(id)
    }

    /** Resizes content to the visible window area whenever that area changes. */
    fun assistActivity(content: View) {
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            content.getWindowVisibleDisplayFrame(r)
            val usableHeight = r.bottom - r.top
            // requestLayout fires this listener again, so the height is set only when it really
            // changes.
            if (usableHeight != usableHeightPrevious) {
                content.layoutParams.height = usableHeight
                content.requestLayout()
                usableHeightPrevious = usableHeight
            }
        }
    }
}
