/*
 * Suspends the calling coroutine for 2000 ms without blocking its thread.
 */
package com.miroto.eteam.ui.activity

import kotlinx.coroutines.delay

suspend fun delayTwoSeconds() {
    delay(2000)
}
