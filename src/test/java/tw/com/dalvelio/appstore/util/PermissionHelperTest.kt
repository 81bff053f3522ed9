/*
 * Opens the page through loginAsAlice and denies its first request, then checks two later
 * requests. checkVoIPPermission must make a new request, and a denial must show the
 * rtc_no_permission toast. PermissionHelper.requestPermission for the camera must ask for that
 * single permission and pass true to its callback when the permission is granted.
 * PageEvents.answerPermissions gives each answer to the page.
 */
package tw.com.dalvelio.appstore.util

import android.Manifest
import android.content.pm.PackageManager
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.PageEvents
import com.miroto.eteam.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tw.com.dalvelio.appstore.ui.activity.LoginFlow

/** Permission requests made while the page is showing, as its events and clicks make them. */
@RunWith(AppTestRunner::class)
class PermissionHelperTest {
    private fun answer(page: WebViewActivity, result: Int) = PageEvents.answerPermissions(page, result)

    /** Signed in without the microphone; the page asked for it on opening and the user says no. */
    private fun page() = (LoginFlow.loginAsAlice() as WebViewActivity).also { answer(it, PackageManager.PERMISSION_DENIED) }

    @Test
    fun showingPageAsksForTheMicrophoneAgainAndWarnsWhenDenied() {
        val page = page()
        val before = shadowOf(page).lastRequestedPermission
        page.checkVoIPPermission()
        // assertNotSame compares identity, so a new request object shows a second request was made
        // even if it asks for the same permission.
        assertNotSame(before, shadowOf(page).lastRequestedPermission)
        // Earlier toasts are cleared, so the toast checked is the one caused by this denial.
        ShadowToast.reset()
        answer(page, PackageManager.PERMISSION_DENIED)
        assertEquals(page.getString(R.string.rtc_no_permission), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showingPageAsksForOnePermissionAndHearsTheAnswer() {
        val page = page()
        val answers = mutableListOf<Boolean>()
        PermissionHelper.requestPermission(page, Manifest.permission.CAMERA) { granted, _ -> answers.add(granted) }
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions.single())
        answer(page, PackageManager.PERMISSION_GRANTED)
        // One answer, true, shows the callback ran exactly once for the single result.
        assertEquals(listOf(true), answers)
    }
}
