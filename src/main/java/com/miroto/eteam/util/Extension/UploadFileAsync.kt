/*
 * Sends one input stream to an HTTPS endpoint as a multipart/form-data POST on an AsyncTask worker
 * thread, reporting progress and the result through caller-supplied callbacks. doInBackground
 * opens the connection and sets its headers, including a bearer token from AppConfig, then writes
 * each entry of params as a text part, the stream as a part named "file", and the closing
 * boundary. The part writers share the connection's output stream and the PrintWriter wrapped
 * around it, so they only work after doInBackground has assigned both. A cancel request from the
 * progress callback sets isCancel and disconnects, which ends the copy loop.
 */
package com.miroto.eteam.util.Extension

import android.os.AsyncTask
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import tw.com.dalvelio.appstore.util.AppConfig

/**
 * progress receives the file name, the fraction sent, bytes sent, total bytes and a callback to
 * which passing true cancels; completed receives a success flag, the response body on HTTP 200 and
 * error text otherwise.
 */
class UploadFileAsync(var url: String,
                      var params: Map<String,String>?,
                      var filename: String,
                      var inputstream: InputStream,
                      var progress: (String,Double,Long,Long,(Boolean)->Unit)->Unit,
                      var completed: (Boolean,String?,String?)->Unit): AsyncTask<String, String, String>()
{
    val TAG = "UploadFileAsync"
    /**
     * Built from the current time in milliseconds, e.g. "---123----", so each instance gets its
     * own delimiter; part lines prefix it with "--".
     */
    private val boundary = "---"+System.currentTimeMillis()+"----"
    var httpConnection: HttpsURLConnection? = null
    var outputStream: OutputStream? = null
    var writer: PrintWriter? = null
    /**
     * The flush matters because raw file bytes later go straight to outputStream, bypassing the
     * writer, and unflushed header text would end up after them.
     */
    fun addFormField(name: String, value: String) {
        writer!!.append("--").append(boundary).append(LINE_FEED)
        writer!!.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
            .append(LINE_FEED)
        writer!!.append(LINE_FEED)
        writer!!.append(value).append(LINE_FEED)
        writer!!.flush()
    }

    /**
     * Produces URL-encoded pairs joined by "&", e.g. {"a":"1","b":"x y"} gives "a=1&b=x+y", since
     * URLEncoder turns a space into "+".
     */
    fun addStringField(params: Map<String,String>): String{
        val postData = StringBuilder()
        var first: Boolean = true;
        for(k in this.params!!.keys){
            if(first)
                first = false;
            else
                postData.append("&");
            postData.append(URLEncoder.encode(k, "UTF-8"));
            postData.append("=");
            postData.append(URLEncoder.encode(params[k], "UTF-8"));
        }
        return postData.toString();
    }

    var isCancel = false
    /**
     * The fraction is bytes sent over the count available() reported at the start; with 250000
     * available, the first 102400-byte chunk reports 0.4096.
     */
    fun addFileStream(fieldName: String, file: InputStream, fileName: String, fileType: String){
        writer!!.append("--").append(boundary).append(LINE_FEED)
        writer!!.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
            .append(fileName).append("\"").append(LINE_FEED)
        writer!!.append("Content-Type: ").append(fileType).append(LINE_FEED)
        writer!!.append("Content-Length: ").append(inputstream.available().toString()).append(LINE_FEED)
        writer!!.append(LINE_FEED);
        writer!!.flush();
        var outLength = file.available();
        val buffer = ByteArray(maxBufferSize)
        // The first chunk is written before the loop, so each pass reports progress for bytes
        // already written and then reads the next chunk.
        var bufferSize = file.read(buffer)
        if(bufferSize > 0)
            outputStream?.write(buffer, 0, bufferSize)
        var posLength = 0;
        while (bufferSize > 0) {
            posLength += bufferSize;
            // the callback lets the caller cancel the upload
            progress(this.filename,posLength.toDouble()/outLength.toDouble(),posLength.toLong(),outLength.toLong()){ isCancel ->
                if(isCancel){
                    this.isCancel = true;
                    try {
                        this.httpConnection?.disconnect();
                    }catch (e: Exception){
                        e.printStackTrace();
                    }
                }
            }
            // This sees a cancel only if progress called its callback before returning; the method
            // then returns without closing the stream or writing the part's trailing CRLF.
            if(isCancel){
                return;
            }
            bufferSize = file.read(buffer);
            if(bufferSize > 0)
                outputStream?.write(buffer, 0, bufferSize)

        }
        if(isCancel){
            return;
        }
        // The stream is closed here only when the copy ran to the end.
        file.close()
        writer!!.append(LINE_FEED)
        writer!!.flush()
    }



    /**
     * Copies a whole file in one pass with no progress reports and no way to cancel.
     */
    fun addFilePart(fieldName: String, uploadFile: File, fileName: String, fileType: String) {
        writer!!.append("--").append(boundary).append(LINE_FEED)
        writer!!.append("Content-Disposition: file; name=\"").append(fieldName).append("\"; filename=\"")
            .append(fileName).append("\"").append(LINE_FEED)
        writer!!.append("Content-Type: ").append(fileType).append(LINE_FEED)
        writer!!.append(LINE_FEED);
        writer!!.flush();
        val inputStream = FileInputStream(uploadFile)
        inputStream.copyTo(outputStream!!, maxBufferSize)
        outputStream?.flush()

        inputStream.close()
        writer?.append(LINE_FEED)
        writer?.flush()
    }

    /**
     * The vararg and the returned string carry nothing; every outcome goes through completed,
     * which runs on this worker thread, so UI work inside it needs a thread switch.
     */
    override fun doInBackground(vararg params: String?): String {
        try {
            this.httpConnection = URL(url).openConnection() as HttpsURLConnection
            // If empTO is null the !! throws, and the catch reports it through completed.
            this.httpConnection!!.setRequestProperty("Authorization", "Bearer "+ AppConfig.empTO!!.apiToken)
            this.httpConnection!!.setRequestProperty("Accept", "application/json, text/plain, */*")
            this.httpConnection!!.setRequestProperty("Accept-Charset", "UTF-8")
            this.httpConnection!!.setRequestProperty("Connection", "Keep-Alive")
            this.httpConnection!!.setRequestProperty("Cache-Control", "no-cache")
            this.httpConnection!!.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // Chunked mode streams the body in pieces of up to 102400 bytes instead of buffering
            // it, and it must be set before getOutputStream.
            this.httpConnection!!.setChunkedStreamingMode(maxBufferSize)
            val sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null,null,null);
            Log.d(TAG, "sslcontext = ${sslContext.protocol}")
            this.httpConnection!!.setSSLSocketFactory(sslContext.socketFactory)

            for(k in httpConnection!!.sslSocketFactory.defaultCipherSuites){
                Log.d(TAG, "https socket = $k")
            }

            for(entry in httpConnection!!.requestProperties.entries)
                // Authorization is skipped so the bearer token is not written to the log.
                if(!entry.key.equals("Authorization", ignoreCase = true))
                    Log.d(TAG, "http request header = $entry")
            httpConnection!!.setDoOutput(true)
            httpConnection!!.setDoInput(true)
            httpConnection!!.setUseCaches(false)
            outputStream = httpConnection!!.getOutputStream()
            writer = PrintWriter(OutputStreamWriter(outputStream, charset), true)
            // A null params map throws here and ends in the catch.
            for (key in this.params!!.keys){
                addFormField(key,this.params!![key].toString())
            }
            addFileStream("file",inputstream,filename, "application/octet-stream")
            // write final boundary
            writer!!.append("--").append(boundary).append("--").append(LINE_FEED);
            // Closing the writer also closes the connection's output stream, which ends the
            // chunked body.
            writer!!.close();

            // checks server's status code first
            // Reading responseCode is what sends the request and waits for the server's reply.
            val status = httpConnection!!.responseCode
            Log.d(TAG, "http status = $status")
            for(entry in httpConnection!!.headerFields.entries)
                Log.d(TAG, "http response header = $entry")

            Log.d(TAG, "https response = ${httpConnection!!.responseMessage}")
            // Only 200 counts as success; any other code, such as 201, goes to the error branch.
            if (status == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(httpConnection!!.inputStream))
                val responseBody = reader.use { it.readText() }
                httpConnection!!.disconnect()
                completed(true,responseBody,null)
            } else {
                // An error status has its body on the error stream.
                val reader = BufferedReader(InputStreamReader(httpConnection!!.errorStream))
                val responseBody = reader.use { it.readText() }
                completed(false,null,responseBody)
            }
        }catch (e: Exception){
            Log.d(TAG, "doInBackground error")
            e.printStackTrace()
            // toString gives the exception class name and its message.
            completed(false,null,e.toString())
        }
        return ""
    }

    companion object {
        private const val LINE_FEED = "\r\n";
        /**
         * 102400 bytes, used for the read buffer and the chunk size.
         */
        private const val maxBufferSize = 1024 * 100
        private const val charset = "UTF-8";
    }
}
