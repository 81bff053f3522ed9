/*
 * Acts as a pass-through screen. It pulls a payload out of the intent's data extra, hands it to an
 * already running web view activity or starts a new one, and then finishes.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.miroto.eteam.R
import org.json.JSONObject
import tw.com.dalvelio.appstore.util.AppConfig

class FCMReceiveActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fcmreceive)
        val bundle = intent.extras
        Log.d("FCMReceiveActivity","bundle = ${bundle}")
        try {
            if (bundle != null) {

                var data: String? = null;
                if (bundle.containsKey("data")) {
                    // The data extra is parsed as JSON. When it has a payload key that string is
                    // used, and otherwise the raw extra is used; a value that is not JSON makes
                    // the constructor throw into the catch block.
                    data = if (JSONObject(bundle.getString("data")).has("payload")) {
                        JSONObject(bundle.getString("data")).getString("payload")
                    } else {
                        bundle.getString("data")
                    }
                }

                if (data != null) {
                    // A web view activity recorded in AppConfig receives the data directly, so no
                    // second instance is started.
                    if (AppConfig.webViewActivity != null) {
                        Log.d("FCMReceiveActivity","PrepareOpenChatRoom data = ${data}")
                        AppConfig.webViewActivity!!.PrepareOpenChatRoom(data!!)
                    } else {
                        Log.d("FCMReceiveActivity","Intent data = ${data}")
                        var intent = Intent()
                        intent.setClass(this@FCMReceiveActivity, WebViewActivity::class.java)
                        intent.putExtra("data",data)
                        startActivity(intent)
                    }
                }

            }

            // Finished here and in the catch block, so this activity does not remain open after
            // forwarding or after a caught error.
            finish()
        } catch (e: Exception) {
            var msg = e.message!!
            Log.d("FCMReceiveActivity",msg)
            finish()
        }
    }
}
