/*
 * Sends debug messages to Logcat only when the build type name contains debug.
 */
package tw.com.dalvelio.appstore.util

import android.util.Log
import com.miroto.eteam.BuildConfig

class LogHelper {
    companion object Static {
        public fun d(group:String, msg:String){
            if(BuildConfig.BUILD_TYPE.contains("debug")){
                Log.d(group, msg)
            }
        }
    }
}
