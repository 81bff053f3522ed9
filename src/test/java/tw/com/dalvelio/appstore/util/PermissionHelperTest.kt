package tw.com.dalvelio.appstore.util

import android.Manifest
import android.content.pm.PackageManager
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tw.com.dalvelio.appstore.ui.activity.LoginFlow

/** Permission requests made while the page is showing, as its events and clicks make them. */
@RunWith(AppTestRunner::class)
class PermissionHelperTest {
    /** The user answers the system's permission dialog. */
    private fun answer(page: WebViewActivity, result: Int) {
        val asked = shadowOf(page).lastRequestedPermission
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun showingPageAsksForTheMicrophoneAndWarnsWhenDenied() {
        val page = LoginFlow.loginAsAlice() as WebViewActivity
        val before = shadowOf(page).lastRequestedPermission
        page.checkVoIPPermission()
        assertNotEquals(before, shadowOf(page).lastRequestedPermission)
        answer(page, PackageManager.PERMISSION_DENIED)
        assertEquals(page.getString(R.string.rtc_no_permission), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showingPageAsksForOnePermissionAndHearsTheAnswer() {
        val page = LoginFlow.loginAsAlice() as WebViewActivity
        val answers = mutableListOf<Boolean>()
        PermissionHelper.requestPermission(page, Manifest.permission.CAMERA) { granted, _ -> answers.add(granted) }
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions.single())
        answer(page, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(true), answers)
    }
}
