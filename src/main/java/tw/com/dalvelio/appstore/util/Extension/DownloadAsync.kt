/*
 * Waits in the background as an AsyncTask, sleeping in two halves and publishing a message before,
 * between and after them; onProgressUpdate and onPostExecute only log those messages and the
 * result.
 */
package tw.com.dalvelio.appstore.util.Extension

import android.os.AsyncTask
import android.util.Log

class DownloadAsync() : AsyncTask<String, String, String>(){
    private var resp: String? = null

    override fun onPreExecute() {
    }

    override fun doInBackground(vararg params: String?): String? {
        publishProgress("Sleeping Started") // Calls onProgressUpdate()
        try {
            // params[0] is read as milliseconds and halved, so "4000" gives two 2000 ms sleeps;
            // text that is not a number throws into the generic catch, and its message becomes the
            // result.
            params[0]?.let { Thread.sleep(it.toLong()/2) }
            publishProgress("Half Time")
            params[0]?.let { Thread.sleep(it.toLong()/2) }
            publishProgress("Sleeping Over")
            resp = "Android was sleeping for " + params[0] + " seconds"
        } catch (e: InterruptedException) {
            e.printStackTrace()
            resp = e.message
        } catch (e: Exception) {
            e.printStackTrace()
            resp = e.message
        }
        return resp

    }

    override fun onPostExecute(result: String?) { // execution of result of Long time consuming operation
        Log.d("Download","PostExcute = $result")
    }

    override fun onProgressUpdate(vararg text: String) {
        Log.d("Download","Progress = ${text.firstOrNull()}")
    }
}
