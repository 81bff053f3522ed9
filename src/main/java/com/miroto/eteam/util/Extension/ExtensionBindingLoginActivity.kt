/*
 * Lets the login layout set a TextInputLayout's error text through an "errorMessage" attribute;
 * null clears the error.
 */
package com.miroto.eteam.util.Extension

import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout

/** Binding adapters of the login layout. */
object ExtensionBindingLoginActivity {
    @JvmStatic
    @BindingAdapter("errorMessage")
    fun setErrorMessage(view: TextInputLayout, errorMessage: String?) {
        view.error = errorMessage
    }
}
