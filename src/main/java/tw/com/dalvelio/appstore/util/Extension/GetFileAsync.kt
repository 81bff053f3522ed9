/*
 * Downloads one file over HTTP on an AsyncTask background thread and streams the response to the
 * path held in the FileDownloadTO, reporting progress and the outcome through that object's
 * callbacks. doInBackground loops once per attempt: it opens the connection, writes the body in 1
 * KB chunks and returns after calling callCompleted, while an IOException increments retryCount
 * and starts another attempt until the limit is reached. callCompleted runs the completed callback
 * and then advances the shared AppConfig.fileDownloadTOList, whose head is taken to be the running
 * download, starting the next entry on a new thread. Downloads in that list therefore run one
 * after another in list order.
 */
package tw.com.dalvelio.appstore.util.Extension

import android.os.AsyncTask
import android.util.Log
import com.miroto.eteam.util.WebHelper
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper
import tw.com.dalvelio.appstore.util.to.FileDownloadTO
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class GetFileAsync(to: FileDownloadTO) : AsyncTask<String, String, String>() {
    var TO: FileDownloadTO? = null

    init { TO = to }

    fun  callCompleted( fileLocation:String,success:Boolean, response:String?, error : String?) {
        // Requires completed to be non-null; the callback runs before the queue is advanced, so it
        // still sees this download at the head of the list.
        TO!!.completed!!(fileLocation, success, response, error)
        //移除優先權
        if (AppConfig.fileDownloadTOList.isNotEmpty()) {
            // Drops the head, assumed to be the download that just finished, and starts the new
            // head on a plain Thread rather than on this task's thread.
            AppConfig.fileDownloadTOList.removeAt(0)
            if (AppConfig.fileDownloadTOList.isNotEmpty()) {
                object : Thread() {
                    override fun run() {
                        WebHelper.startDownloadFile(AppConfig.fileDownloadTOList[0])
                    }
                }.start()
            }
        }
    }
    override fun doInBackground(vararg params: String): String {
        // Set only by the lambda handed to the progress callback; it is checked before each chunk
        // is read.
        var Cancel = false
        // Each pass is one attempt; only an IOException below the retry limit loops back, and
        // every other path returns.
        while (true) {
            try {
                val TheQuery = getQuery()
                var UrlConn = URL(TO!!.url).openConnection() as HttpURLConnection //** 首先生成一個URL網址物件 **////
                UrlConn.connectTimeout = 20000
                UrlConn.readTimeout = 20000
                // Reading responseCode sends the request, so the timeouts are set before it.
                Log.d("GetFileAsync", "responseCode:${UrlConn.responseCode}")
                // HttpURLConnection reports -1 when the length is unknown, so only an exact 0
                // takes the early success path, and then no file is created.
                TO!!.fileSize = UrlConn.contentLength
                if (TO!!.fileSize == 0) {
                    if (TO!!.completed != null) callCompleted(TO!!.fileLocation!!, true, null, null)
                    return ""
                }
                val Stream = UrlConn.inputStream
                val BuffStream = BufferedInputStream(Stream)
                val TheFile = File(TO!!.fileLocation!!)
                // Any existing file is replaced, and the stream below writes from the start rather
                // than appending.
                if (TheFile.exists()) TheFile.delete()
                TheFile.createNewFile()

                val outstream = FileOutputStream(TheFile, false) //** 逐一讀取資料囉 **//
                val buffer = ByteArray(1024)
                var Downloaded = 0
                while (!Cancel) {
                    val len = BuffStream.read(buffer)
                    if (len == -1) break
                    Downloaded += len
                    if (TO!!.progress != null)
                        // The percentage is Downloaded over fileSize times 100, e.g. 512 of 2048
                        // bytes gives 25.0. Passing true to the last lambda sets Cancel; the chunk
                        // just read is still written, and the loop stops before the next read.
                        TO!!.progress!!(TO!!.fileLocation!!, ((Downloaded.toDouble() / TO!!.fileSize.toDouble()) * 100.0), Downloaded.toLong(), TO!!.fileSize.toLong()) { if (it) Cancel = true }
                    outstream.write(buffer, 0, len)
                }
                outstream.flush()
                outstream.close()
                BuffStream.close()
                UrlConn.disconnect()
                // On cancel the partial file is deleted, any deletion error is ignored, and
                // completion reports failure with "Cancel Download".
                if (Cancel) {
                    try { FileHelper.deleteAbsoluteFile(TO!!.fileLocation!!) } catch (ex:Exception) {}
                    callCompleted(TO!!.fileLocation!!, false, null, "Cancel Download")
                }  else callCompleted(TO!!.fileLocation!!, true, null, null)
                return ""
            } catch (ex: IOException) {
                ex.printStackTrace()
                // Once retryCount has reached 3, the stack trace text becomes the error and no
                // further attempt is made; below that, it is incremented and the while loop
                // reconnects.
                if (TO!!.retryCount >= 3) {
                    val errors = StringWriter()
                    ex.printStackTrace(PrintWriter(errors))
                    callCompleted(TO!!.fileLocation!!, false, null, errors.toString())
                    return ""
                }
                TO!!.retryCount += 1
            } catch (ex: Exception) {
                // Any other exception fails at once with no retry.
                val errors = StringWriter()
                ex.printStackTrace(PrintWriter(errors))
                callCompleted(TO!!.fileLocation!!, false, null, errors.toString())
                return ""
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun getQuery(): String {
        val result = StringBuilder()
        var first = true
        if (TO!!.params!= null) {
            for (key in TO!!.params!!.keys.toList()) {
                if (first) first = false else result.append("&")
                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                result.append(URLEncoder.encode(TO!!.params!![key].toString(), "UTF-8"))
            }
        }
        return result.toString()
    }
}
