/*
 * Keeps the user's chosen language and country in private shared preferences and builds contexts
 * whose resources use that locale. onAttach reads the saved pair, falling back to the device's
 * first system locale, and passes it to setLocale, which saves the pair and then returns a new
 * context configured with it. The getters share one cached SharedPreferences handle, so a call
 * with a null context only works after an earlier call has supplied a context.
 */
package com.miroto.eteam.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import java.util.Locale

class LocaleHelper {
    companion object {
        /**
         * Name of the preferences file; LANG and COUNTRY are the keys inside it.
         */
        private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
        private const val LANG = "lang"
        private const val COUNTRY = "country"
        private val TAG = LocaleHelper::class.java.simpleName
        private lateinit var mSharedPreferences: SharedPreferences

        /**
         * Throws on a null context because of the !!; the locale takes effect only through the
         * returned context.
         */
        fun onAttach(context: Context?): Context = setLocale(context!!, getSettingLang(context), getSettingCountry(context))
        fun getSystemLang(): String = Resources.getSystem().configuration.locales.get(0).language.apply { Log.d(TAG, "System Lang = $this") }
        fun getSystemCountry(): String = Resources.getSystem().configuration.locales.get(0).country.apply { Log.d(TAG, "System country = $this") }

        fun changeToEN(context: Context): Context {
            Log.d(TAG, "changeToEN")
            // The empty country is saved as it is, so getSettingLocale later yields "en", while
            // changeToZh yields "zh-TW".
            return setLocale(context, "en", "")
        }

        fun changeToZh(context: Context): Context {
            Log.d(TAG, "chaneToZh")
            return setLocale(context, "zh", "TW")
        }

        private fun setLocale(context: Context, lang: String, country: String = ""): Context {
            Log.d(TAG, "setLocale lang = $lang ; country= $country")
            saveSettingLang(context, lang, country)
            return updateResources(context, lang, country)
        }

        private fun updateResources(context: Context, lang: String, country: String? = null): Context {
            val locale: Locale = Locale(lang, country)
            // Also changes the process-wide default Locale, which formatting calls without an
            // explicit locale use.
            Locale.setDefault(locale)

            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            // Sets left-to-right or right-to-left layout from the locale.
            configuration.setLayoutDirection(locale)

            return context.createConfigurationContext(configuration)
        }

        @Suppress("DEPRECATION")
        private fun updateResourcesLegacy(context: Context?, lang: String, country: String? = null): Context? {
            val locale: Locale = Locale(lang, country)
            Locale.setDefault(locale)

            val resources: Resources? = context?.resources
            val configuration: Configuration? = resources?.configuration
            configuration?.setLocale(locale)

            resources?.updateConfiguration(configuration, resources.displayMetrics)

            return context
        }

        private fun saveSettingLang(context: Context?, lang: String, country: String = "") {

            // A null context reuses the handle from an earlier call; if there was none, the
            // lateinit access throws.
            if (context != null) mSharedPreferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE)
            // apply writes to disk in the background, but later reads through the same handle see
            // the new values at once.
            mSharedPreferences.edit()
                    .putString(LANG, lang)
                    .putString(COUNTRY, country)
                    .apply()
        }

        fun getSettingLocale(context: Context?): String {
            Log.d(TAG, "getSettingLocale = ${getSettingLang(context)}${if (getSettingCountry(context) == "") "" else "-" + getSettingCountry(context)}")
            // Adds a hyphen and the country only when the country is not empty: "zh" and "TW" give
            // "zh-TW", while "en" and "" give "en".
            return getSettingLang(context) + if (getSettingCountry(context) != "") "-" + getSettingCountry(context) else ""
        }

        fun getSettingLang(context: Context?): String {
            if (context != null) mSharedPreferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE)
            Log.d(TAG, "sharedPreference Lang = ${mSharedPreferences.getString(LANG, getSystemLang())}")
            // The system language is the fallback when nothing has been saved yet, and it is read
            // on every call.
            return mSharedPreferences.getString(LANG, getSystemLang()).toString()
        }

        fun getSettingCountry(context: Context?): String {
            if (context != null) mSharedPreferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE)
            Log.d(TAG, "sharedPreference Country = ${mSharedPreferences.getString(COUNTRY, getSystemCountry())}")
            return mSharedPreferences.getString(COUNTRY, getSystemCountry()).toString()
        }

    }

}
