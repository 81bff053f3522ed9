/*
 * Wraps Volley string requests and file transfer tasks in static helpers on the companion object.
 * Each request helper builds a StringRequestWithStatusCode whose lambdas relay their arguments
 * unchanged to the caller's response and status callbacks, then adds it to AppConfig.requestQueue;
 * when that queue is null nothing is sent and neither callback runs. Upload and download helpers
 * pass their progress and completion callbacks to async tasks started with execute. downloadAttach
 * also records each transfer in the shared AppConfig.fileDownloadTOList. LogToServer builds a log
 * body and sends it through postString, ignoring the outcome.
 */
package com.miroto.eteam.util

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.miroto.eteam.util.Extension.UploadFileAsync
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.Extension.DownloadFileAsync
import tw.com.dalvelio.appstore.util.Extension.GetFileAsync
import tw.com.dalvelio.appstore.util.Extension.StringRequestWithStatusCode
import tw.com.dalvelio.appstore.util.to.FileDownloadTO
import java.io.InputStream

class WebHelper {
    companion object Static {
        /**
         * The response callback receives the success flag, body and message, and the status
         * callback receives the success flag and status code.
         */
        fun postString(url:String,
                       params: HashMap<String, String>,
                       response: (success:Boolean,response: String?, message: String?) -> Unit,
                       status: (success:Boolean,statusCode: Int) -> Unit,
                       timeout:Int = 30000,retryPolicy: Int = 1){
            val stringRequestWithStatusCode = StringRequestWithStatusCode(
                Request.Method.POST,
                url,
                params,
                {success, body, message -> response(success,body, message) },
                { success, statusCode -> status(success,statusCode) },
            )
            // DefaultRetryPolicy takes the initial timeout in ms, one retry and the default
            // backoff multiplier of 1. With the 30000 ms default, the retry's timeout grows to
            // 30000 + 30000 × 1 = 60000 ms.
            stringRequestWithStatusCode.retryPolicy = DefaultRetryPolicy(timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppConfig.requestQueue?.add(stringRequestWithStatusCode)
        }

        /**
         * Same flow as the other postString, but the header map is also handed to the request.
         */
        fun postString(url: String,
                       params: HashMap<String, String>,
                       header: HashMap<String, String>,
                       response: (success: Boolean, response: String?, message: String?) -> Unit,
                       status: (success: Boolean, statusCode: Int) -> Unit,
                       timeout: Int = 30000, retryPolicy: Int = 1){
            val stringRequestWithStatusCode = StringRequestWithStatusCode(
                Request.Method.POST,
                url,
                params,
                header,
                {success, body, message -> response(success,body, message) },
                { success, statusCode -> status(success,statusCode) },
            )
            stringRequestWithStatusCode.retryPolicy = DefaultRetryPolicy(timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppConfig.requestQueue?.add(stringRequestWithStatusCode)
        }

        /**
         * Sends a POST with a fixed 30000 ms timeout and one retry, matching postString's
         * defaults.
         */
        fun getStringLongTime(url:String,
                              params: HashMap<String, String>,
                              response: (success:Boolean,response: String?, message: String?) -> Unit,
                              status: (success:Boolean,statusCode: Int) -> Unit)
        {
            val stringRequestWithStatusCode = StringRequestWithStatusCode(
                Request.Method.POST,
                url,
                params,
                {success, body, message -> response(success,body, message) },
                { success, statusCode -> status(success,statusCode) },
            )
            stringRequestWithStatusCode.retryPolicy = DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppConfig.requestQueue?.add(stringRequestWithStatusCode)
        }

        /**
         * Sends a GET with params and sets no retry policy, so the request keeps the one it was
         * built with.
         */
        fun getString(url:String,
                      params: HashMap<String, String>,
                      response: (success: Boolean, response: String?, message: String?) -> Unit,
                      status: (success: Boolean, statusCode: Int) -> Unit)
        {
            val stringRequestWithStatusCode = StringRequestWithStatusCode(
                Request.Method.GET,
                url,
                params,
                {success, body, message -> response(success,body, message) },
                { success, statusCode -> status(success,statusCode) },
            )
            AppConfig.requestQueue?.add(stringRequestWithStatusCode)
        }
        /**
         * Sends a GET with null params, for URLs that need no parameters.
         */
        fun getString(url:String,
                      response: (success: Boolean,response: String?, message: String?) -> Unit,
                      status: (success:Boolean,statusCode: Int) -> Unit)
        {
            val stringRequestWithStatusCode = StringRequestWithStatusCode(
                Request.Method.GET,
                url,
                null,
                {success, body, message -> response(success,body, message) },
                { success, statusCode -> status(success,statusCode) },
            )
            AppConfig.requestQueue?.add(stringRequestWithStatusCode)
        }

        fun uploadAttach(url:String,
                         params: Map<String, String>?,
                         filename:String,
                         inputstream: InputStream,
                         progress: (id: String, percent: Double, speed: Long, time: Long, cancel: (hasCancel: Boolean) -> Unit) -> Unit,
                         completed: (success: Boolean, message: String?, id: String?) -> Unit)
        {
            // Any exception thrown while creating or starting the upload task is printed and
            // swallowed, so completed is not called from here for that failure.
            try {
                UploadFileAsync(url,params,filename,inputstream,progress,completed).execute(url)
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }

        fun getAttach(url:String,
                      fileLocation:String,
                      params: Map<String, Any>,
                      progress: (id: String, percent: Double, speed: Long, time: Long, cancel: (hasCancel: Boolean) -> Unit) -> Unit,
                      completed: (id: String, success: Boolean, message: String?, fileLocation: String?) -> Unit)
        {
            // Unlike downloadAttach, this starts its task directly and does not touch
            // AppConfig.fileDownloadTOList.
            val fileDownloadTO = FileDownloadTO(url,fileLocation,progress,completed,params)
            GetFileAsync(fileDownloadTO).execute(fileDownloadTO.url!!)
        }

        fun downloadAttach(url:String,
                           fileLocation:String,
                           params: Map<String, Any>,
                           progress: (id: String, percent: Double, speed: Long, time: Long, cancel: (hasCancel: Boolean) -> Unit) -> Unit,
                           completed: (id: String, success: Boolean, message: String?, fileLocation: String?) -> Unit
        ){
            val fileDownloadTO = FileDownloadTO(url,fileLocation,progress,completed,params)

            // The new entry goes on the end of the shared list, but the entry at index 0 is the
            // one started. For example, if one earlier entry is still in the list, the new one
            // lands at index 1 and the earlier one is started instead.
            AppConfig.fileDownloadTOList.add(fileDownloadTO)
            if(!AppConfig.fileDownloadTOList.isEmpty()){
                startDownloadFile(AppConfig.fileDownloadTOList[0])
            }
        }

        /**
         * Starts a DownloadFileAsync task for the given entry, whatever its position in the list.
         */
        fun startDownloadFile(fileDownloadTO: FileDownloadTO){
            DownloadFileAsync(fileDownloadTO).execute(fileDownloadTO.url!!)
        }

        fun LogToServer(message:String?){
            try {
                // The !! reads of serverHelper, uid and empTO throw when they are unset. The catch
                // below turns that into a debug log line, so nothing is sent.
                val url = AppConfig.serverHelper!!.serverUrl+"/api/app/log"
                val body = HashMap<String,String>()
                body["uuid"] = AppConfig.uid!!
                body["appVersion"] = AppConfig.AppVersion
                body["appName"] = "eTeam"
                // When message is null, the body carries only uuid, appVersion and appName, with
                // no logType or message.
                if (message != null){
                    body["logType"] = "Info"
                    // For example, empid "E01" and message "start" give "[ E01 ]start".
                    body["message"] = "[ ${AppConfig.empTO!!.empid} ]${message}"
                }
                Log.d("WebHelper", "method:logToServer,url:" + url + ",body:" + body.toString())
                // Both callbacks are empty, so the server's reply and status code are ignored. The
                // request uses postString's default 30000 ms timeout.
                postString(url,body,{success, response, message ->  },{success, statusCode ->  })
            }catch (ex:Exception){
                Log.d("WebHelper","mothod:logToServer, "+ex.message)
            }
        }
    }
}
