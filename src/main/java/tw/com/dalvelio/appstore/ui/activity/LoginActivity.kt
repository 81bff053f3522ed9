/*
 * Binds activity_login to a LoginActivityViewModel built from the resources and a remembered
 * e-mail, and turns the view model's LiveData into toasts and screen changes. A navigation target
 * starts either the web view or the PIN authentication screen and then finishes this activity, so
 * back does not lead to the login form. Network watching is switched on at creation, before
 * startup, and off again at destroy; permission results are passed unchanged to the view model.
 */
package tw.com.dalvelio.appstore.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityLoginBinding
import com.miroto.eteam.ui.activity.Authentication
import com.miroto.eteam.ui.activity.WebViewActivity
import tw.com.dalvelio.appstore.ui.activity.base.BaseActivity
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel

/** Employee login screen on activity_login, driven by LoginActivityViewModel. */
class LoginActivity : BaseActivity() {
    lateinit var binding: ActivityLoginBinding
    lateinit var viewModel: LoginActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        // the e-mail kept at logout fills the form
        val email = getSharedPreferences("email", MODE_PRIVATE).getString("email", "") ?: ""
        viewModel = LoginActivityViewModel(resources, email)
        binding.vm = viewModel
        // The lifecycle owner lets the layout's bindings follow the view model's LiveData.
        binding.lifecycleOwner = this
        viewModel.toastMessage.observe(this) { msg -> if (msg != null) toastMessage(msg) }
        viewModel.navigateTo.observe(this) { target ->
            when (target) {
                NavigateActivity.WEB -> startActivity(Intent(this, WebViewActivity::class.java))
                NavigateActivity.AUTHENTICATION -> startActivity(Intent(this, Authentication::class.java)
                    .putExtra("AUTHENTICATION_STATE", AppConfig.AUTHENTICATION_SETTING))
                // A null target does nothing and leaves this screen open.
                null -> return@observe
            }
            finish()
        }
        viewModel.checkNetworkState(true)
        viewModel.startup()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        viewModel.requestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        viewModel.checkNetworkState(false)
        super.onDestroy()
    }
}
