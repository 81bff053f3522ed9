/*
 * Test helpers that act on LoginActivity as a user would and wait for the app's background work.
 * waitFor polls a condition, running pending main looper tasks between 20 ms sleeps, until the
 * condition holds or time runs out. submit fills in the form and clicks login. loginAsAlice chains
 * the two and returns the activity that the login starts.
 */
package tw.com.dalvelio.appstore.ui.activity

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import org.robolectric.shadows.ShadowLooper

/** The steps a user takes on the login screen. */
object LoginFlow {
    fun waitFor(ms: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // A timeout does not throw; the caller's following assertion fails instead, after about 8
        // s by default.
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        // A last idle runs tasks posted just as the condition turned true.
        ShadowLooper.idleMainLooper()
    }

    fun submit(login: LoginActivity, user: String?, password: String, pin: Boolean = false) {
        // Pending data binding updates are applied first, so they cannot later overwrite the
        // values set below.
        login.binding.executePendingBindings()
        // A null user leaves the mail field as it is.
        if (user != null) login.findViewById<EditText>(R.id.ui_mail).setText(user)
        login.findViewById<EditText>(R.id.ui_password).setText(password)
        login.findViewById<CompoundButton>(R.id.ui_login_check_box).isChecked = true
        login.findViewById<CompoundButton>(R.id.ui_authentication).isChecked = pin
        login.findViewById<View>(R.id.ui_login).performClick()
    }

    /** From the launcher: logs in as alice and returns the screen the login leads to. */
    fun loginAsAlice(pin: Boolean = false): Activity {
        val login = AppHarness.launch() as LoginActivity
        submit(login, "alice", "alice1234", pin)
        waitFor { login.isFinishing }
        return AppHarness.follow(login)
    }
}
