/*
 * Runs a four-digit PIN screen that verifies a stored PIN, sets a new one, or changes it,
 * depending on the mode passed in the launch intent. Digits come only from the on-screen keypad:
 * btnClick writes each digit into pwd, masks the focused field with "*" and moves focus on, and
 * onPasscodeInputed runs once all four fields are filled. A PIN is stored as the SecurityHelper
 * encryptMd5 string in AppConfig.authencationFile and checked by hashing the typed digits the same
 * way. AUTHENTICATION_SETTING_COUNT and AUTHENTICATION_SETTING_FIRST carry progress between
 * successive four-digit entries, so multi-step flows depend on these fields persisting across
 * clicks.
 */
package com.miroto.eteam.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityAuthencationBinding
import com.miroto.eteam.util.SecurityHelper

import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper

class Authentication : AppCompatActivity() {
    /**
     * Assigned first thing in onCreate; every listener and helper reads views through it, so none
     * may run before setContentView.
     */
    private lateinit var binding: ActivityAuthencationBinding
    private lateinit var view: CoordinatorLayout
    val TAG = "Authentication"
    /**
     * Mode of the screen, compared against AppConfig.AUTHENTICATION_ENABLE, AUTHENTICATION_SETTING
     * and AUTHENTICATION_RESET; it stays 0 when the intent has no extras.
     */
    var AUTHENTICATION_STATE : Int?=0
    /**
     * Failed verification attempts in the current activity instance; the screen closes when this
     * reaches 3.
     */
    var AUTHENTICATION_TYPE_COUNT = 0
    /**
     * First entry of a new PIN, kept until the confirming entry is compared against it.
     */
    var AUTHENTICATION_SETTING_FIRST = ""
    /**
     * Step counter for the setting and reset flows; it is reset on a mismatched confirmation,
     * never on success.
     */
    var AUTHENTICATION_SETTING_COUNT = 0
    /**
     * One digit string per field, indexed 0 to 3; the fields themselves show only "*", so this
     * array is the sole record of what was typed.
     */
    var pwd = arrayOf("","","","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAuthencationBinding.inflate(layoutInflater)
        view = binding.root
        setContentView(view)

        // A missing key falls back to 0 explicitly, so a caller passing extras without the mode
        // gets the same result as one passing no extras.
        intent.extras?.let { data ->
            if(data.containsKey("AUTHENTICATION_STATE")) {
                AUTHENTICATION_STATE = data.getInt("AUTHENTICATION_STATE")
            }
            else {
                AUTHENTICATION_STATE = 0
            }
        }
        // Focus decides which slot the next digit fills, so the first field must hold focus before
        // any key is pressed.
        binding.passcode1.requestFocus()
        setKeyboard()
        // Passing null selects the prompt for the current mode; a non-null string would replace
        // it.
        setMessage(null)
        binding.btnFingerprint.setOnClickListener {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * A non-null msg always wins; otherwise the text is picked by mode, and a mode matching none
     * of the three constants leaves the message unchanged.
     */
    fun setMessage( msg : String? ){
        if( msg != null ){
            binding.tvMessage.setText(msg)
        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_ENABLE ) {
            binding.tvMessage.setText(getString(R.string.ENABLE_PIN))
        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_SETTING  ) {
            binding.tvMessage.setText(getString(R.string.SETTING_PIN))
        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_RESET ){
            // Reset mode asks for the current PIN first, so the reset notice is followed by the
            // enter-PIN prompt on a new line.
            binding.tvMessage.setText(getString(R.string.RESET_PIN) + "\n " + getString(R.string.ENABLE_PIN))
        }
    }

    fun setKeyboard() {
        // Each button gets its own listener instance, but all of them share pwd and the field
        // focus, and the digit is derived from the clicked view's id.
        binding.button0.setOnClickListener(btnClick())
        binding.button1.setOnClickListener(btnClick())
        binding.button2.setOnClickListener(btnClick())
        binding.button3.setOnClickListener(btnClick())
        binding.button4.setOnClickListener(btnClick())
        binding.button5.setOnClickListener(btnClick())
        binding.button6.setOnClickListener(btnClick())
        binding.button7.setOnClickListener(btnClick())
        binding.button8.setOnClickListener(btnClick())
        binding.button9.setOnClickListener(btnClick())

        // Passcode fields only accept input from the on-screen keypad
        binding.passcode1.setOnTouchListener{ v: View, event: MotionEvent -> true }
        binding.passcode2.setOnTouchListener{ v: View, event: MotionEvent -> true }
        binding.passcode3.setOnTouchListener{ v: View, event: MotionEvent -> true }
        binding.passcode4.setOnTouchListener{ v: View, event: MotionEvent -> true }

        // Clears both the stored digits and the masked fields so a partial entry cannot leak into
        // the next attempt.
        binding.buttonClear.setOnClickListener { v ->
            pwd =  arrayOf("","","","")
            binding.passcode1.setText("")
            binding.passcode2.setText("")
            binding.passcode3.setText("")
            binding.passcode4.setText("")
            binding.passcode1.requestFocus()
        }
        // Erase removes the last digit entered, which sits one field before the focused one; for
        // example, with focus on passcode3, passcode2 is cleared and focused again, and the stale
        // pwd[1] is overwritten by the next key.
        binding.buttonErase.setOnClickListener { v ->
            if( binding.passcode1.isFocused ){
                binding.passcode1.setText("")
                binding.passcode1.requestFocus()
            }
            else if( binding.passcode2.isFocused ){
                binding.passcode1.setText("")
                binding.passcode1.requestFocus()
            }
            else if( binding.passcode3.isFocused ){
                binding.passcode2.setText("")
                binding.passcode2.requestFocus()
            }
            else if( binding.passcode4.isFocused ){
                binding.passcode3.setText("")
                binding.passcode3.requestFocus()
            }
        }
    }

    fun btnClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                binding.tvResult.setText("")
                // Maps the button id to its digit; an id not in the list yields the string "-1".
                val numberString = when (v.id) {
                    R.id.button0 -> 0
                    R.id.button1 -> 1
                    R.id.button2 -> 2
                    R.id.button3 -> 3
                    R.id.button4 -> 4
                    R.id.button5 -> 5
                    R.id.button6 -> 6
                    R.id.button7 -> 7
                    R.id.button8 -> 8
                    R.id.button9 -> 9
                    else -> -1
                }.toString()
                // Only the focused field takes the digit, so pressing a key while focus is
                // elsewhere stores nothing and does not advance.
                if (binding.passcode1.isFocused) {
                    pwd[0] = numberString
                    binding.passcode1.setText("*")
                    binding.passcode2.requestFocus()
                    binding.passcode2.setText("")
                } else if (binding.passcode2.isFocused) {
                    pwd[1] = numberString
                    binding.passcode2.setText("*")
                    binding.passcode3.requestFocus()
                    binding.passcode3.setText("")
                } else if (binding.passcode3.isFocused) {
                    pwd[2] = numberString
                    binding.passcode3.setText("*")
                    binding.passcode4.requestFocus()
                    binding.passcode4.setText("")
                } else if (binding.passcode4.isFocused) {
                    pwd[3] = numberString
                    binding.passcode4.setText("*")
                }

                // All four fields are non-empty only right after the fourth digit, because each
                // step clears the field it moves focus to; for example, keys 1, 2, 3, 4 leave pwd
                // as ["1","2","3","4"] and trigger the check.
                if (binding.passcode4.text.toString().length > 0 && binding.passcode3.text.toString().length > 0
                    && binding.passcode2.text.toString().length > 0 && binding.passcode1.text.toString().length > 0
                ) {
                    onPasscodeInputed()
                }
            }
        }
    }
    fun onPasscodeInputed() {
        // Joins the four digits in order, so ["1","2","3","4"] becomes "1234".
        var pwdStr = ""
        for (item in pwd) {
            pwdStr = pwdStr + item
        }
        // The fields are emptied and focus is returned to the first one before any checking, so
        // every outcome leaves the keypad ready for a fresh entry.
        binding.passcode1.setText("")
        binding.passcode2.setText("")
        binding.passcode3.setText("")
        binding.passcode4.setText("")
        binding.passcode1.requestFocus()

        if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_ENABLE ){
            // If no PIN file exists in enable mode, nothing happens and the attempt counter does
            // not change.
            if( FileHelper.checkRelativeFile(AppConfig.authencationFile) ){
                val pwdString = FileHelper.readRelativeFile(AppConfig.authencationFile)
                // Line breaks are removed from the file content before comparison, so a trailing
                // newline written with the hash does not cause a mismatch.
                if( pwdString!!.replace("\n","") == SecurityHelper().encryptMd5(pwdStr) ){
                    AuthencationSuccess()
                }
                else{
                    AUTHENTICATION_TYPE_COUNT++
                    runOnUiThread {
                        binding.tvResult.setText("Wrong PIN.")
                    }
                    // Exactly equal to 3, so the screen closes on the third wrong PIN without
                    // calling setResult from this path.
                    if( AUTHENTICATION_TYPE_COUNT == 3 ){
                        finish()
                    }
                }
            }
        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_SETTING ){
            // First pass stores the new PIN and asks for it again; the second pass compares the
            // two entries.
            if( AUTHENTICATION_SETTING_COUNT < 1 ){
                AUTHENTICATION_SETTING_FIRST = pwdStr
                AUTHENTICATION_SETTING_COUNT++
                runOnUiThread {
                    binding.tvResult.setText("Please type again.")
                }
            }
            else{
                if( pwdStr == AUTHENTICATION_SETTING_FIRST ){
                    FileHelper.writeRelativeFile(AppConfig.authencationFile,
                        SecurityHelper().encryptMd5(pwdStr)
                    )
                    // The dialog cannot be cancelled, so the user must press OK, which is what
                    // moves the flow on to AuthencationSuccess.
                    AlertDialog.Builder(this)
                        .setPositiveButton( "OK", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                                AuthencationSuccess()
                            }
                        })
                        .setCancelable(false)
                        .setMessage("Setting Success.")
                        .create()
                        .show()
                }
                else{
                    runOnUiThread {
                        binding.tvResult.setText("Password not same.\nPlease try again.")
                    }
                    // A mismatch restarts setting from the first entry, discarding the earlier
                    // PIN.
                    AUTHENTICATION_SETTING_COUNT = 0
                    AUTHENTICATION_SETTING_FIRST = ""
                }
            }

        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_RESET ){
            // Step 0: verify current PIN, step 1: enter new PIN, step 2: confirm new PIN
            if( AUTHENTICATION_SETTING_COUNT == 0 ){
                if( FileHelper.checkRelativeFile(AppConfig.authencationFile) ){
                    val pwdString = FileHelper.readRelativeFile(AppConfig.authencationFile)
                    // Only a correct current PIN advances to step 1 and changes the prompt; a
                    // wrong one leaves the step unchanged and shows no result text.
                    if( pwdString!!.replace("\n","") == SecurityHelper().encryptMd5(pwdStr) ){
                        AUTHENTICATION_SETTING_COUNT++
                        runOnUiThread {
                            binding.tvMessage.setText(getString(R.string.SETTING_PIN))
                        }
                    }
                }
            }
            else if( AUTHENTICATION_SETTING_COUNT == 1 ){
                // Step 1 takes the new PIN and moves on to step 2, where the confirmation is
                // compared against it.
                binding.tvMessage.setText(getString(R.string.SETTING_PIN))
                AUTHENTICATION_SETTING_FIRST = pwdStr
                AUTHENTICATION_SETTING_COUNT++
                runOnUiThread {
                    binding.tvResult.setText("Please type again.")
                }
            }
            else{
                if( pwdStr == AUTHENTICATION_SETTING_FIRST ){
                    FileHelper.writeRelativeFile(AppConfig.authencationFile,
                        SecurityHelper().encryptMd5(pwdStr)
                    )
                    AlertDialog.Builder(this)
                        .setPositiveButton( "OK", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                                val intent = Intent()
                                // Reset finishes with result code 100 directly instead of going
                                // through AuthencationSuccess, so app_lock is left as it was.
                                setResult(100, intent)
                                finish()
                            }
                        })
                        .setCancelable(false)
                        .setMessage("Setting Success.")
                        .create()
                        .show()
                }
                else{
                    runOnUiThread {
                        binding.tvResult.setText("Password not same.\nPlease try again.")
                    }
                    // A mismatched confirmation returns to step 1, so the user re-enters the new
                    // PIN without having to verify the old one again.
                    AUTHENTICATION_SETTING_COUNT = 1
                    AUTHENTICATION_SETTING_FIRST = ""
                }
            }
        }
    }
    /**
     * Clears AppConfig.app_lock and then finishes by mode: verification returns result code 100 to
     * the caller, while first-time setting opens WebViewActivity.
     */
    fun AuthencationSuccess(){
        AppConfig.app_lock = false
        if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_ENABLE ){
            val intent = Intent()
            setResult(100, intent)
            finish()
        }
        else if( AUTHENTICATION_STATE == AppConfig.AUTHENTICATION_SETTING  ) {
            // The mode switches to enable before the new activity starts, so this instance no
            // longer counts as setting while it finishes.
            AUTHENTICATION_STATE = AppConfig.AUTHENTICATION_ENABLE
            startActivity(Intent(this, WebViewActivity::class.java))
            finish()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves every menu item, including the home button, unhandled by this
        // activity.
        return false
    }
}
