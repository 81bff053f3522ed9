/*
 * Looks up whether a store app is installed and which version it has, using a package name built
 * from AppConfig.packageNamePrefix and the lowercased app id. It also downloads APK files in two
 * ways. The DownloadManager overloads queue a system download into the public Downloads folder and
 * record its queue ID in the shared AppConfig.apkid. The Snackbar and dialog overloads create an
 * "appstore" folder through FileHelper, show progress UI and run WebHelper.downloadAttach on a new
 * thread, posting progress back to the main thread. On success they pass the file to install,
 * which opens the system package installer with a FileProvider URI; every download method reports
 * setup success through its callback immediately.
 */
package tw.com.dalvelio.appstore.util

import android.app.Activity
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.SnackbarLayout
import com.miroto.eteam.R
import com.miroto.eteam.util.WebHelper
import java.io.File
import java.util.LinkedHashMap

/**
 * Holds no instance state; all members live in the companion object and are called as
 * InstallHelper.method(...).
 */
class InstallHelper {

    companion object {
        /**
         * 檢查是否已安裝
         */
        fun isInstalled(context: Context, appId: String): Boolean {
            // The package name is AppConfig.packageNamePrefix plus the lowercased id, so appId
            // "Mail" looks up prefix + "mail"; getApplicationInfo throws when no such package
            // exists, and any exception counts as not installed.
            try {
                context.packageManager.getApplicationInfo(AppConfig.packageNamePrefix + appId.toLowerCase(), 0)
                return true
            } catch (err: Exception) {
                // 未安裝
            }
            return false
        }

        /**
         * 已安裝取得該 App 版本
         */
        fun getAppVersion(context: Context, appId: String): String? {
            return try {
                // Uses the same name rule as isInstalled; the result is null both when the lookup
                // throws and when the package declares no versionName.
                context.packageManager.getPackageInfo(AppConfig.packageNamePrefix + appId.toLowerCase(), 0).versionName
            } catch (err: Exception) {
                // 無法取得該版本資訊
                null
            }
        }

        /**
         * 使用 Download Manager 下載
         *
         * @param apkUrl
         * @param activity
         * @param view
         * @param progress 進度回呼
         * @param callback 完成回呼
         */
        fun downloadManagerDownload(
                apkUrl: String,
                activity: Activity,
                view: View,
                progress: ((filename: String, percent: Double, max: Long, progress: Long, cancelCallback: (cancel: Boolean) -> Unit) -> Unit),
                callback: ((downloaded: Boolean, response: String?) -> Unit)
        ) {
            try {
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                // The same title is used for the system notification and the Snackbar.
                var downloadMessage = "[" + downloadname + "]" +
                        activity.getString(R.string.downloading_msg)
                /// 請求
                val request = DownloadManager.Request(Uri.parse(apkUrl))
                /// 下載管理器
                val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Lets the download run over Wi-Fi or mobile data, keeps the notification visible
                // while running and after completion, and saves the file under the public
                // Downloads folder with the name taken from the URL.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadname)
                request.setTitle(downloadMessage)
                request.setDescription(activity.getString(R.string.install_apk))

                /// 執行下載
                AppConfig.apkid = downloadManager.enqueue(request)

                // The Snackbar is anchored on the activity's root content view and only announces
                // the start; ongoing progress is shown by the DownloadManager notification.
                val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), downloadMessage, Snackbar.LENGTH_LONG)
                snackbar.setActionTextColor(Color.LTGRAY)
                snackbar.show()

                // True here means the request was queued and its ID written to AppConfig.apkid,
                // overwriting any earlier ID; the download itself is still running when the
                // callback fires.
                callback.invoke(true, null)
            } catch (ex: Exception) {
                // Any exception while building or queueing the request is reported as false with
                // its message, which may be null.
                callback.invoke(false, ex.message)
            }
        }

        /**
         * 使用 Download Manager 下載
         *
         * @param apkUrl
         * @param activity
         * @param view
         */
        fun downloadManagerDownload(appName: String, appIcon: String, apkUrl: String, appVersion: String, activity: Activity, view: View, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            try {
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                // Same request as the overload above, except the title uses appName, e.g. "[Mail]"
                // plus the downloading text; the file on disk is still named from the URL.
                var downloadMessage = "[" + appName + "]" +
                        activity.getString(R.string.downloading_msg)
                /// 請求
                val request = DownloadManager.Request(Uri.parse(apkUrl))
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadname)
                request.setTitle(downloadMessage)
                request.setDescription(activity.getString(R.string.install_apk))

                /// 下載管理器
                val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                /// 執行下載
                AppConfig.apkid = downloadManager.enqueue(request)

                val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), downloadMessage, Snackbar.LENGTH_LONG)
                snackbar.show()

                // Same contract as above: true once enqueued, with the queue ID in
                // AppConfig.apkid.
                callback.invoke(true, null)
            } catch (ex: Exception) {
                callback.invoke(false, ex.message)
            }
        }

        /**
         * This variant needs only the URL and the activity, titles the download by file name, and
         * otherwise queues and reports exactly like the overloads above.
         */
        fun downloadManagerDownload(apkUrl: String, activity: Activity, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            try {
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                var downloadMessage = "[" + downloadname + "]" +
                        activity.getString(R.string.downloading_msg)
                /// 請求
                val request = DownloadManager.Request(Uri.parse(apkUrl))
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadname)
                request.setTitle(downloadMessage)
                request.setDescription(activity.getString(R.string.install_apk))

                /// 下載管理器
                val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                /// 執行下載
                AppConfig.apkid = downloadManager.enqueue(request)
                val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), downloadMessage, Snackbar.LENGTH_LONG)
                snackbar.show()
                callback.invoke(true, null)
            } catch (ex: Exception) {
                callback.invoke(false, ex.message)
            }
        }

        /**
         * 使用 Snackbar 下載
         *
         * @param apkUrl 下載路徑
         * @param activity 啟用 activity
         * @param callback 完成執行
         */
        fun snackBarDownload(apkUrl: String, activity: Activity, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            // Anchors the Snackbar on the activity's root content view, so callers without a
            // specific view get the same behaviour as the overload below.
            val view = activity.findViewById<View>(android.R.id.content)
            snackBarDownload(apkUrl, activity, view, callback)
        }

        /**
         * Works in three phases. On the calling thread it prepares the target path and shows the
         * Snackbar, then a new thread runs WebHelper.downloadAttach, and view changes from that
         * thread are posted back with runOnUiThread. The Snackbar is created directly here, so the
         * method must be called on the main thread.
         */
        fun snackBarDownload(apkUrl: String, activity: Activity, view: View, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            try {
                // This flag is set by the Snackbar action and read inside the download callbacks;
                // as a captured local var it is shared as one boxed value by the lambda and the
                // thread.
                var cancel = false

                /// GET file name
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                var downloadMessage = "[" + downloadname + "]" +
                        activity.getString(R.string.downloading_msg)

                FileHelper.createRelativeFolder("appstore")
                val location = FileHelper.getLocation("appstore/" + downloadname)

                // LENGTH_INDEFINITE keeps the Snackbar on screen until the cancel action or the
                // completion handler dismisses it.
                val snackbar = Snackbar.make(view, downloadMessage, Snackbar.LENGTH_INDEFINITE)
                // Tapping cancel only sets the flag and hides the Snackbar; the transfer is told
                // to stop at the next progress callback that sees the flag.
                snackbar.setAction(activity.getString(R.string.cancel_download), {
                    cancel = true
                    snackbar.dismiss()
                })
                snackbar.setActionTextColor(Color.LTGRAY)
                // Reuses the Snackbar's own layout as a container, so the horizontal ProgressBar
                // is appended after the message and action views.
                val layout = snackbar.getView() as SnackbarLayout
                val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                layout.addView(progressBar)
                snackbar.show()

                object: Thread() {
                    override fun run() {
                        val params = LinkedHashMap<String, String>()

                        // When cancelled, the progress lambda passes true to cancelCallback and
                        // skips the UI update; otherwise it posts the byte counts to the main
                        // thread, since views may only be changed there.
                        WebHelper.downloadAttach(apkUrl, location, params, { url, progress, bytesReceived, totalBytes, cancelCallback ->
                            // cancel
                            if(cancel) {
                                cancelCallback.invoke(true)
                            } else {
                                activity.runOnUiThread {
                                    // The bar takes raw byte counts through toInt, so 1,750,000 of
                                    // 3,500,000 bytes shows half full; toInt keeps only the low 32
                                    // bits, so counts beyond Int.MAX_VALUE do not map onto the bar
                                    // directly.
                                    progressBar.max = totalBytes.toInt()
                                    progressBar.progress = bytesReceived.toInt()
                                    // The text shows raw bytes, e.g. "[x.apk]" plus the
                                    // downloading text plus " (1750000/3500000)".
                                    snackbar.setText(downloadMessage + " (" + bytesReceived + "/" + totalBytes + ")")
                                }
                            }
                        }, {file, success, response, message ->
                            activity.runOnUiThread {
                                // Completion always dismisses the Snackbar first. On success the
                                // downloaded path goes to install(Activity, String); on failure
                                // the callback receives false and WebHelper's message.
                                snackbar.dismiss()
                                if(success)
                                    install(activity, file)
                                else
                                    callback.invoke(false, message)
                            }
                        })
                    }
                }.start()
                // This line is reached right after the thread starts, so the caller gets true
                // before any bytes arrive. A later failure calls the callback a second time with
                // false, while success opens the installer without another callback.
                callback.invoke(true, null)
            } catch (ex: Exception) {
                // Only exceptions from the setup steps on the calling thread land here; errors
                // raised inside the download thread do not reach this catch.
                callback.invoke(false, ex.message)
            }
        }

        /**
         * 使用 Snackbar 下載
         *
         * @param apkUrl 下載路徑
         * @param activity 啟用 activity
         * @param callback 完成執行
         */
        fun sncakBarDownload(appName: String, appIcon: String, apkUrl: String, appVersion: String, activity: Activity, view: View, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            try {
                var cancel = false

                /// GET file name
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                // Follows the same flow as snackBarDownload, but the message uses appName and the
                // Snackbar also shows the app icon loaded from the appIcon string parsed as a URI.
                var downloadMessage = "[" + appName + "]" +
                        activity.getString(R.string.downloading_msg)

                FileHelper.createRelativeFolder("appstore")
                val location = FileHelper.getLocation("appstore/" + downloadname)

                val snackbar = Snackbar.make(view, downloadMessage, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(activity.getString(R.string.cancel_download), {
                    cancel = true
                    snackbar.dismiss()
                })
                snackbar.setActionTextColor(Color.LTGRAY)
                val layout = snackbar.getView() as SnackbarLayout
                val icon = ImageView(activity)
                icon.setImageURI(Uri.parse(appIcon))
                layout.addView(icon)
                // The icon gets layout params only from addView, so width and height can be set
                // only after that call; 96 is in pixels.
                icon.layoutParams.width = 96
                icon.layoutParams.height = 96
                val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                layout.addView(progressBar)
                snackbar.show()

                object: Thread() {
                    override fun run() {
                        val params = LinkedHashMap<String, String>()

                        WebHelper.downloadAttach(apkUrl, location, params, { url, progress, bytesReceived, totalBytes, cancelCallback ->
                            // cancel
                            if(cancel) {
                                cancelCallback.invoke(true)
                            } else {
                                activity.runOnUiThread {
                                    progressBar.max = totalBytes.toInt()
                                    progressBar.progress = bytesReceived.toInt()
                                    snackbar.setText(downloadMessage + " (" + bytesReceived + "/" + totalBytes + ")")
                                }
                            }
                        }, {file, success, response, message ->
                            activity.runOnUiThread {
                                snackbar.dismiss()
                                if(success)
                                    install(activity, file)
                                else
                                    callback.invoke(false, message)
                            }
                        })
                    }
                }.start()
                // Follows the same two-step callback contract as snackBarDownload.
                callback.invoke(true, null)
            } catch (ex: Exception) {
                callback.invoke(false, ex.message)
            }
        }

        /**
         * 使用對話視窗下載
         *
         * @param apkUrl 下載路徑
         * @param activity 啟用 activity
         * @param callback 完成執行
         */
        fun dialogDownload(appName: String, appIcon: String, apkUrl: String, appVersion: String, activity: Activity, view: View, callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            // The whole setup is posted to the main thread, so this overload may be called from
            // any thread. The method returns before setup runs, and the callback then runs on the
            // main thread.
            activity.runOnUiThread {
                try {
                    var cancel = false

                    /// GET file name
                    val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                    var downloadMessage = "[" + appName + "]" +
                            activity.getString(R.string.downloading_msg)

                    FileHelper.createRelativeFolder("appstore")
                    val location = FileHelper.getLocation("appstore/" + downloadname)

                    val progressDialog = ProgressDialog(activity)
                    // STYLE_HORIZONTAL makes the dialog draw max and progress as a bar.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    progressDialog.setCancelable(true)
                    progressDialog.setTitle(downloadMessage)
                    progressDialog.show()
                    // Any dismissal (back key, outside touch) sets the cancel flag. This includes
                    // the dismiss in the completion handler, which happens after the transfer has
                    // ended.
                    progressDialog.setOnDismissListener { cancel = true }

                    object: Thread() {
                        override fun run() {
                            val params = LinkedHashMap<String, String>()

                            WebHelper.downloadAttach(apkUrl, location, params, { url, progress, bytesReceived, totalBytes, cancelCallback ->
                                // cancel
                                if(cancel) {
                                    cancelCallback.invoke(true)
                                } else {
                                    activity.runOnUiThread {
                                        // Uses the same toInt byte mapping as the Snackbar
                                        // variants.
                                        progressDialog.max = totalBytes.toInt()
                                        progressDialog.progress = bytesReceived.toInt()
                                        progressDialog.setTitle(downloadMessage + " (" + bytesReceived + "/" + totalBytes + ")")
                                    }
                                }
                            }, {file, success, response, message ->
                                activity.runOnUiThread {
                                    progressDialog.dismiss()
                                    if(success)
                                        install(activity, file)
                                    else
                                        callback.invoke(false, message)
                                }
                            })
                        }
                    }.start()
                    // True means the download thread started; a later failure comes as a second
                    // callback with false.
                    callback.invoke(true, null)
                } catch (ex: Exception) {
                    callback.invoke(false, ex.message)
                }
            }
        }

        /**
         * 使用對話視窗下載
         *
         * @param apkUrl 下載路徑
         * @param activity 啟用 activity
         * @param callback 完成執行
         */
        fun dialogDownload(apkUrl: String, activity: Activity,
                           callback: ((downloaded: Boolean, response: String?) -> Unit)) {
            // Unlike the overload above, this one is not wrapped in runOnUiThread, so it must be
            // called on the main thread to create and show the dialog.
            try {
                var cancel = false

                /// GET file name
                val downloadname = apkUrl.substring(apkUrl.lastIndexOf('/') + 1)
                val downloadMessage = "[" + downloadname + "]" + activity.getString(R.string.downloading_msg)

                FileHelper.createRelativeFolder("appstore")
                val location = FileHelper.getLocation("appstore/" + downloadname)

                // No progress style is set, so the dialog keeps its default spinner style and the
                // byte counts appear only in the title.
                val progressDialog = ProgressDialog(activity)
                progressDialog.setCancelable(true)
                progressDialog.setTitle(downloadMessage)
                progressDialog.show()
                // A user dismissal sets the flag, and the next progress call turns it into
                // cancelCallback(true).
                progressDialog.setOnDismissListener { cancel = true }

                object: Thread() {
                    override fun run() {
                        val params = LinkedHashMap<String, String>()

                        WebHelper.downloadAttach(apkUrl, location, params, { url, progress, bytesReceived, totalBytes, cancelCallback ->
                            // cancel
                            if(cancel) {
                                cancelCallback.invoke(true)
                            } else {
                                activity.runOnUiThread {
                                    progressDialog.max = totalBytes.toInt()
                                    progressDialog.progress = bytesReceived.toInt()
                                    progressDialog.setTitle(downloadMessage + " (" + bytesReceived + "/" + totalBytes + ")")
                                }
                            }
                        }, { file, success, response, message ->
                            activity.runOnUiThread {
                                progressDialog.dismiss()
                                if (success)
                                    install(activity, file)
                                else
                                    callback.invoke(false, message)
                            }
                        })
                    }
                }.start()
                callback.invoke(true, null)
            } catch (ex: Exception) {
                callback.invoke(false, ex.message)
            }
        }

        /**
         * 安裝 APK
         *
         * @param activity 當前活動
         * @param apkLocation 安裝檔路徑
         */
        fun install(activity: Activity, apkLocation: String) {
            // A content URI from the app's FileProvider (res/xml/file_paths.xml), which the
            // installer is granted to read; a file URI is refused since Android 7.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(apkLocation))
            // ACTION_INSTALL_PACKAGE hands the APK to the system package installer; getUriForFile
            // above throws IllegalArgumentException if the path lies outside the paths the
            // provider is set up to share.
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Assigning flags replaces any others with just the read grant, which lets the
            // installer open the content URI for this one intent.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            activity.startActivity(intent)
        }

        /**
         * 安裝 APK
         *
         * @param context 當前內容
         * @param apkLocation 安裝檔路徑
         */
        fun install(context: Context, apkLocation: String) {
            // A content URI from the app's FileProvider (res/xml/file_paths.xml), which the
            // installer is granted to read; a file URI is refused since Android 7.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(apkLocation))
            // Same steps as the Activity overload, started from a plain Context; the download
            // methods above pass an Activity and so resolve to the other overload.
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            context.startActivity(intent)
        }

    }

}
