/*
 * Runs as a suspending RTCActivity extension, so delay frees the thread between isGetOffer checks.
 */
package com.miroto.eteam.voip

import com.miroto.eteam.R

import kotlinx.coroutines.delay

import tw.com.dalvelio.appstore.ui.dialog.DialogHelper

// Polls for the offer SDP; if none arrives in time, asks the user to close the call.
suspend fun RTCActivity.waitForOffer(){
    val timeout : Long = 3000
    val interval : Long = 1000
    val start = System.currentTimeMillis()
    // Checks fall near 0, 1000 and 2000 ms; after the third delay the elapsed time reaches 3000
    // and the loop ends.
    while(System.currentTimeMillis() - start < timeout){
        if (isGetOffer){
            Logd("janus received offer", true)
            return
        }
        delay(interval)
    }
    Logd("janus received offer timeout", true)
    // Rechecks, so an offer set during the last delay logs the timeout but skips the dialog.
    if (!isGetOffer) {
        Logd("SIP Call Connect Fail, Do not received OfferSDP.", true)
        DialogHelper.confirm(
            this, android.R.drawable.ic_dialog_alert,
            getString(R.string.notice), getString(R.string.rtc_call_fail),
            getString(R.string.YES)
        ) { isPositive, _ ->
            if (isPositive) CloseCall()
        }
    }
}
