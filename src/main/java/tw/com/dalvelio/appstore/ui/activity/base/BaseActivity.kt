package tw.com.dalvelio.appstore.ui.activity.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    /** Shows a short toast; safe to call from any thread. */
    fun toastMessage(message: String) {
        // A toast must be shown on the UI thread; runOnUiThread runs this at once if already on it
        // and posts it otherwise.
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }
}
