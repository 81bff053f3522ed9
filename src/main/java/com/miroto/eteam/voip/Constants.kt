/*
 * Two mutable flags in a companion object, shared by every caller.
 */
package com.miroto.eteam.voip

class Constants {
    companion object {
        var isCallEnded: Boolean = false
        var isIntiatedNow: Boolean = true
    }
}
