/*
 * Bundles one download's URL, target path, progress and completion callbacks and extra params with
 * mutable counters that start at zero or null.
 */
package tw.com.dalvelio.appstore.util.to

class FileDownloadTO(var url: String,
                        var fileLocation: String,
                        var progress: (url: String, progress: Double, downloadedBytes: Long, totalBytes: Long, block: ((pause: Boolean) -> Unit)) -> Unit,
                        var completed: (url:String, success:Boolean, fileLocation:String?, error:String?) -> Unit,
                        var params: Map<String,Any?>){
    var retryCount: Int = 0
    var fileSize: Int = 0
    // Nullable, so an unset count stays distinct from zero.
    var count: Int? = null
}
