/*
 * Downloads one queued file over HTTP on a background thread into TO.fileLocation, reporting
 * percent progress through TO.progress and the outcome through TO.completed. doInBackground sends
 * the encoded body from getQuery, streams the response to disk in 1 KB chunks and retries the
 * whole attempt on IOException. callCompleted then drops the head of AppConfig.fileDownloadTOList
 * and starts the next queued download, so the first element of that list is expected to be this
 * task's transfer object.
 */
package tw.com.dalvelio.appstore.util.Extension

import android.os.AsyncTask
import com.miroto.eteam.util.WebHelper
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper
import tw.com.dalvelio.appstore.util.to.FileDownloadTO

class DownloadFileAsync(to:FileDownloadTO):AsyncTask<String,String,String>(){
    var TO: FileDownloadTO? = to

    override fun doInBackground(vararg params: String?): String {
        // Set inside the progress callback's stop handler; the copy loop checks it before each
        // read, so cancelling takes effect only after the current chunk is written.
        var cancel = false
        while (true){
            try {
                var query = getQuery()
                var connection = URL(TO!!.url).openConnection() as HttpURLConnection
                connection.connectTimeout = 20000
                connection.readTimeout = 20000
                connection.setRequestProperty("Content-Type","application/x-zip-compressed")
                connection.setRequestProperty("Content-Length",query.length.toString())
                connection.setRequestProperty("User-Agent","Mozilla/5.0 ( compatible ) ")
                connection.setRequestProperty("Accept","*/*")
                connection.doOutput = true
                connection.doInput = true
                connection.useCaches = false
                connection.requestMethod = "GET"
                val os = connection.getOutputStream()
                val writer= BufferedWriter(OutputStreamWriter(os,"UTF-8"))
                writer.write(query)
                writer.flush()
                writer.close()
                os.close()
                connection.connect()

                // contentLength is the server's declared length; zero is treated as a successful
                // download without touching the file, and in that case the queue advances only
                // when a completed callback is set.
                TO!!.fileSize = connection.contentLength
                if (TO!!.fileSize == 0){
                    if(TO!!.completed!=null){
                        callCompleted(TO!!.fileLocation!!,true,null,null)
                    }
                    //成功
                    return ""
                }
                var input = BufferedInputStream(connection.inputStream)
                var f = File(TO!!.fileLocation!!)
                if (f.exists()) {
                    f.delete()
                }
                f.createNewFile()
                var output = FileOutputStream(f,false)
                var buffer = ByteArray(1024)
                var len = 0
                var total = 0
                while (true){
                    if (cancel){
                        break
                    }
                    len = input.read(buffer)
                    if (len== -1){
                        break
                    }
                    total += len
                    if (TO!!.progress!=null){
                        // Percent is total over the declared size times 100, so 512 of 2048 bytes
                        // gives 25.0; the trailing lambda lets the listener ask for cancellation
                        // by passing true.
                        TO!!.progress!!.invoke(TO!!.fileLocation!!,(total.toDouble()/TO!!.fileSize)*100,total.toLong(),TO!!.fileSize.toLong()
                        ){stop->
                            if (stop){
                                cancel = true
                            }
                        }
                    }
                    output.write(buffer,0,len)
                }
                output.flush()
                output.close()
                input.close()
                connection.disconnect()
                // On cancel the partial file is removed, with any deletion error ignored, and
                // failure is reported with the text Cancel Download.
                if (cancel){
                    try {
                        FileHelper.deleteAbsoluteFile(TO!!.fileLocation!!)
                    }
                    catch (e:Exception){}
                    callCompleted(TO!!.fileLocation!!,false,null,"Cancel Download")
                }
                else{
                    callCompleted(TO!!.fileLocation!!,true,null,null)
                }
                // 無 retyr 跳出無限迴圈
                return ""
            }
            catch (e: IOException){
                e.printStackTrace()
                // retryCount lives on the transfer object and so persists across attempts:
                // starting from 0, failures at 0, 1 and 2 each rerun the whole request, and the
                // fourth failure is reported with its stack trace.
                if (TO!!.retryCount<3){
                    TO!!.retryCount++
                    continue
                }
                else {
                    var error = StringWriter()
                    e.printStackTrace(PrintWriter(error))
                    callCompleted(TO!!.fileLocation!!,false,null,error.toString())
                }
            }
            catch (e: Exception){
                // Any other exception is reported at once, without a retry.
                var error = StringWriter()
                e.printStackTrace(PrintWriter(error))
                callCompleted(TO!!.fileLocation!!,false,null,error.toString())
            }
            return ""
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun getQuery():String{
        var result = StringBuilder()
        var first = true
        if (TO!!.params!=null){
            for (x in TO!!.params!!.keys.toList()){
                if (first) first = false
                else result.append("&")
                result.append(URLEncoder.encode(x,"UTF-8"))
                result.append("=")
                result.append(URLEncoder.encode(TO!!.params!![x].toString(),"UTF-8"))

            }
        }
        return result.toString()
    }

    /**
     * Calls completed first and needs it to be non-null; then it removes the finished entry from
     * the front of the shared queue and, if another entry remains, starts it on a new thread.
     */
    fun callCompleted(fileLocation: String, success: Boolean, response: String?, error:String?) {
        TO!!.completed!!.invoke(fileLocation, success, response, error)
        if (AppConfig.fileDownloadTOList.size>0){
            AppConfig.fileDownloadTOList.removeAt(0)
            if (AppConfig.fileDownloadTOList.size>0) { //Downloading
                object : Thread() {
                    override fun run() { //Handle download.
                        WebHelper.startDownloadFile(AppConfig.fileDownloadTOList[0])
                    }
                }.start()
            }
        }
     }
}
