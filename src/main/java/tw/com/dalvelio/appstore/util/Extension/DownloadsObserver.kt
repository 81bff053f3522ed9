/*
 * Watches a path for delete, move-out, open, close-after-write and modify events, logs each one,
 * and calls the progress callback only for MODIFY events that carry a path.
 */
package tw.com.dalvelio.appstore.util.Extension

import android.os.FileObserver
import android.util.Log

class DownloadsObserver(path:String,callback:(() -> Unit)?):FileObserver(path, flags){
    companion object{
        val LOG_TAG = "DownloadsObserver"
        // set of events to report on
        private val flags = (FileObserver.DELETE or FileObserver.MOVED_FROM or FileObserver.OPEN or FileObserver.CLOSE_WRITE or FileObserver.MODIFY)
    }

    var progress:(() -> Unit)? = null

    init {
        progress = callback
    }

    override fun onEvent(event: Int, path: String?) {
        Log.d(LOG_TAG, "onEvent($event, $path)")
        // Events without a path are logged but never reach the callback.
        if (path==null) {
            return
        }
        if (event== FileObserver.MODIFY){
            progress?.let { it() }
        }
    }
}
