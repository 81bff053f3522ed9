/*
 * Names three download modes, and AppConfig defaults to SNACKBAR.
 */
package tw.com.dalvelio.appstore.util

enum class DownloadMode {
    DIALOG,
    SNACKBAR,
    DOWNLOAD_MANAGER
}
