/*
 * Entry screen that registers a "contacts" dynamic shortcut, logs the starting intent and hands
 * control to WebViewActivity, then finishes. onCreate registers the shortcut and passes the launch
 * intent to handleIntent. An ACTION_VIEW intent is only logged by handleDeepLink, while any other
 * action starts WebViewActivity straight away. onStart and onResume each start WebViewActivity and
 * finish as well, so a VIEW launch still ends there. onNewIntent sends later intents through the
 * same handleIntent.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityInitBinding

class InitActivity : AppCompatActivity() {

    val TAG:String = "InitActivity"
    private lateinit var binding : ActivityInitBinding
    private lateinit var view : CoordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInitBinding.inflate(layoutInflater)
        view = binding.root
        setContentView( view )


        Log.d( TAG, "InitActivity onCreate" )
        // Registered on every creation; pushing the same id again updates the existing shortcut
        // rather than adding a second one.
        shortcut()

        // Handle any intents that started this application
        intent?.also { handleIntent(it) }


        // window flags given as a raw bitmask
        window.addFlags( 872415232 )

    }

    override fun onStart() {
        super.onStart()

        Log.d(TAG, "InitActivity onStart")

        // The new Intent is given only a target class; no extras or data from the launching intent
        // are copied into it.
        val sendToWebView = Intent()


        val bundle = sendToWebView.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                Log.d("Init", key + " = " + bundle.get(key))
            }
        }



        sendToWebView.setClass( this, WebViewActivity::class.java);
        startActivity(sendToWebView);

        finish()

    }


    override fun onResume() {
        super.onResume()

        // Repeats the onStart hand-off, so the WebViewActivity launch is also requested each time
        // this screen resumes.
        val sendToWebView = Intent()


        val bundle = sendToWebView.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                Log.d("Init", key + " = " + bundle.get(key))
            }
        }


        sendToWebView.setClass( this, WebViewActivity::class.java);
        startActivity(sendToWebView);
        finish()

    }

    /**
     * A later intent follows the same routing as the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handle new intents that started this application
        intent?.also { handleIntent( it ) }
    }

    private fun handleIntent(intent: Intent) {

        Log.d(TAG, "HandleIntent " + intent.action )
        // Only ACTION_VIEW is treated as a deep link; every other action, including a null one,
        // goes straight to WebViewActivity.
        when(intent.action) {
            Intent.ACTION_VIEW -> {
                handleDeepLink( intent.data )
            }
            else -> {
                val sendToWebView = Intent()
                val bundle = sendToWebView.extras
                if (bundle != null) {
                    for (key in bundle.keySet()) {
                        Log.d("Init", key + " = " + bundle.get(key))
                    }
                }


                sendToWebView.setClass( this, WebViewActivity::class.java);
                startActivity(sendToWebView);
                finish()
            }
        }

    }

    /**
     * Only logs the URI's scheme, host and its "open" query parameter; nothing is opened or
     * forwarded from here.
     */
    private fun handleDeepLink(data: Uri?) {

        Log.d(TAG, "HandleDeepLink")

        Log.d(TAG, "uri = " + data)


        // getQueryParameter throws for non-hierarchical URIs, so the catch logs that case instead
        // of crashing. A null uri logs "null" values and an empty parameter.
        try {
            Log.d(TAG, "data.scheme = " + data?.scheme)
            Log.d(TAG, "data.host = " + data?.host)
            Log.d(TAG, "data.param = " + ( data?.getQueryParameter("open") ?: "" ))
        } catch( e:Exception ) {
            Log.d(TAG,"error = " + e.message)
        }

    }


    private  fun shortcut() {
        val shortcut_intent = Intent()
        // A shortcut intent must carry an action, so ACTION_VIEW is set even though the target
        // class is explicit.
        shortcut_intent.action = Intent.ACTION_VIEW

        shortcut_intent.setClass(  this ,  CallHistoryActivity::class.java  )

        // The id "contacts" identifies the shortcut, and tapping it opens CallHistoryActivity.
        val mShortcutInfo = ShortcutInfoCompat.Builder( this, "contacts" )
                .setShortLabel(getString( R.string.contacts ))
                .setLongLabel( getString( R.string.contacts ))
                .setIcon(IconCompat.createWithResource( this, R.mipmap.call ))
                .setIntent(shortcut_intent)
                .build()


        ShortcutManagerCompat.pushDynamicShortcut(this, mShortcutInfo)

    }


}
