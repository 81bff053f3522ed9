/*
 * A companion-only holder: hasNetwork writes a shared flag rather than returning a value.
 */
package tw.com.dalvelio.appstore.receiver

import android.content.Context
import android.net.ConnectivityManager
import tw.com.dalvelio.appstore.util.AppConfig

class NetworkReceiver {
    companion object {
        /** Puts the current connectivity state into AppConfig.hasNetwork. */
        fun hasNetwork() {
            val cm = AppConfig.myApp!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network counts as not connected.
            AppConfig.hasNetwork.set(cm.activeNetworkInfo?.isConnected == true)
        }
    }
}
