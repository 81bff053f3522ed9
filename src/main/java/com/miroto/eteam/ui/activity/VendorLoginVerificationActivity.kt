/*
 * Second step of vendor login. It sends the entered code with the account from the first step to
 * CoreBLL.vendorLogin. On success it stores the returned employee in AppConfig, builds the vendor
 * page URL, saves a login record in the "login" shared preferences and opens WebViewActivity. The
 * layout is a data-binding layout, so it is set through DataBindingUtil. The re-enter button
 * starts the first step again and closes this one.
 */
package com.miroto.eteam.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityVendorLoginVerificationBinding
import com.miroto.eteam.util.LocaleHelper
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.ui.activity.base.BaseActivity
import tw.com.dalvelio.appstore.util.AppConfig

/** Vendor login, step 2: the code sent to the phone logs in and opens the web page. */
class VendorLoginVerificationActivity : BaseActivity() {
    private lateinit var binding: ActivityVendorLoginVerificationBinding
    private var phone = ""

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vendor_login_verification)
        // The account passed by VendorLoginActivity; it is empty when the extra is missing.
        phone = intent.getStringExtra("phone") ?: ""
        binding.vendorLoginPhone.text = phone
        binding.vendorLoginVersion.text = AppConfig.AppVersion
        binding.vendorLoginBtnEnterPhoneAgain.setOnClickListener {
            startActivity(Intent(this, VendorLoginActivity::class.java))
            finish()
        }
        binding.vendorLoginBtnSendVerification.setOnClickListener { login() }
    }

    private fun login() {
        binding.loginProgress.visibility = View.VISIBLE
        CoreBLL.vendorLogin(phone, binding.vendorLoginEdtAuthcode.text.toString().trim()) { success, emp, error ->
            runOnUiThread {
                binding.loginProgress.visibility = View.GONE
                // A success without an employee counts as a failure; the progress bar has already
                // been hidden either way.
                if (!success || emp == null) {
                    toastMessage(getString(R.string.login_fail))
                    return@runOnUiThread
                }
                AppConfig.empTO = emp
                AppConfig.url = AppConfig.serverHelper!!.vendorServerUrl + "?PLATFORM=android&EMAIL=" + emp.email + "&USERID=" + emp.empid
                val info = JSONObject()
                    .put("empid", emp.empid).put("empname", emp.empname).put("ext", emp.ext)
                    .put("deptno", emp.deptno).put("deptname", emp.deptname).put("email", emp.email)
                    .put("accountinfo", emp.accountinfo).put("url", AppConfig.url).put("isAuthentication", false)
                    .put("refreshToken", emp.refreshToken).put("apiToken", emp.apiToken).put("uuid", AppConfig.uid)
                // commit writes synchronously, so the record is saved before the web view activity
                // starts.
                getSharedPreferences("login", MODE_PRIVATE).edit().putString("login", info.toString()).commit()
                startActivity(Intent(this, WebViewActivity::class.java))
                finish()
            }
        }
    }
}
