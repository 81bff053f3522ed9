/*
 * Takes a phone number or e-mail address and asks the server through CoreBLL to send a login code
 * to it. On success it opens VendorLoginVerificationActivity with the account under "phone". Two
 * radio buttons choose which input field is shown, and showField keeps both radios and both fields
 * in step. The language switch stores the choice through LocaleHelper and recreates the activity,
 * and attachBaseContext then applies the new locale.
 */
package com.miroto.eteam.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityVendorLoginBinding
import com.miroto.eteam.util.LocaleHelper
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.ui.activity.base.BaseActivity
import tw.com.dalvelio.appstore.util.AppConfig

/** Vendor login, step 1: a phone number or e-mail, to which the server sends a code. */
class VendorLoginActivity : BaseActivity() {
    private lateinit var binding: ActivityVendorLoginBinding

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVendorLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.vendorLoginVersion.text = AppConfig.AppVersion
        // Each radio listener calls showField, which sets both radios. Setting a radio to its
        // current state fires no further change, so the calls settle: checking e-mail runs
        // showField(false) once more and then stops.
        binding.vendorLoginRadPhone.setOnCheckedChangeListener { _, phone -> showField(phone) }
        binding.vendorLoginRadEmail.setOnCheckedChangeListener { _, email -> showField(!email) }
        showField(!binding.vendorLoginRadEmail.isChecked)
        // Set before the listener is attached, so the initial state does not recreate the
        // activity.
        binding.vendorLoginSwitchLang.isChecked = LocaleHelper.getSettingLang(this) == "en"
        binding.vendorLoginSwitchLang.setOnCheckedChangeListener { _, en ->
            if (en) LocaleHelper.changeToEN(this) else LocaleHelper.changeToZh(this)
            recreate()
        }
        binding.vendorLoginUiSendCode.setOnClickListener { sendCode() }
    }

    private fun showField(phone: Boolean) {
        binding.vendorLoginRadPhone.isChecked = phone
        binding.vendorLoginRadEmail.isChecked = !phone
        binding.vendorLoginEdtPhone.visibility = if (phone) View.VISIBLE else View.GONE
        binding.vendorLoginEdtEmail.visibility = if (phone) View.GONE else View.VISIBLE
    }

    private fun sendCode() {
        // Reads whichever field matches the checked radio, trimmed.
        val account = (if (binding.vendorLoginRadEmail.isChecked) binding.vendorLoginEdtEmail
            else binding.vendorLoginEdtPhone).text.toString().trim()
        binding.loginProgress.visibility = View.VISIBLE
        CoreBLL.vendorVailddatePhoneLogin(account) { success, data, error ->
            runOnUiThread {
                binding.loginProgress.visibility = View.GONE
                if (success) {
                    // An e-mail address also travels under "phone", the key the next screen reads.
                    startActivity(Intent(this, VendorLoginVerificationActivity::class.java).putExtra("phone", account))
                    finish()
                } else {
                    // The message is the server's "error" field when data parses as JSON with one.
                    // Otherwise it is the error text, and failing that the generic login-failure
                    // string.
                    toastMessage(runCatching { JSONObject(data!!).getString("error") }
                        .getOrElse { error ?: getString(R.string.login_fail) })
                }
            }
        }
    }
}
