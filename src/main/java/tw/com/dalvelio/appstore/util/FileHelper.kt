/*
 * Collects static helpers for storage permission, for turning file and content URIs into names and
 * filesystem paths, and for reading, writing, moving, listing and deleting files and folders. Most
 * operations come in pairs: an Absolute form takes a full path, and a Relative form resolves its
 * argument through getLocation and then delegates to it. getLocation uses the app's external
 * Downloads files directory while external storage is mounted, and the internal files directory
 * otherwise, so the same relative path can name different files in different storage states. The
 * URI and location helpers get the application context from AppConfig.myApp, and its !! throws if
 * that is still null when they are called.
 */
package tw.com.dalvelio.appstore.util

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class FileHelper {

    companion object Static {

        /**
         * Reports whether WRITE_EXTERNAL_STORAGE is currently granted to the activity; it only
         * checks and never prompts the user.
         */
        fun checkExternalPermission(activity: Activity): Boolean {
            var checkpermission = true
            val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray()
            if(permissions.isNotEmpty()){
                return activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED
            }

            return checkpermission
        }

        /**
         * Prompts for WRITE_EXTERNAL_STORAGE only when it is not yet granted, and does nothing
         * otherwise; the user's answer arrives later in the activity's permission-result callback
         * under the same request code.
         */
        fun grantExternalPermission(activity: Activity, requestCode: Int? ){
            val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray()

            permissions.forEach {
                if(activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED){
                    // The whole array is requested under the caller's requestCode (101 when it is
                    // null), and the method returns after the first missing permission.
                    activity.requestPermissions(permissions, requestCode ?: 101)
                    return
                }
            }
        }

        fun getFileName(uri: Uri): String? {
            val scheme = uri.scheme
            var result: String? = null
            if (scheme == "content") {
                val context = AppConfig.myApp!!.applicationContext
                val cursor = context.contentResolver.query(uri, null, null, null, null)
                try {
                    // moveToFirst is false for an empty cursor, which leaves result null so the
                    // path fallback below applies.
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    cursor?.close()
                }
            }
            if (result == null) {
                // uri.path!! throws when the URI has no path, as with an opaque URI.
                result = uri.path!!
                val cut = result.lastIndexOf('/')
                if (cut != -1) {
                    result = result.substring(cut + 1)
                }
            }
            return result
        }

        /**
         * Maps a URI to a filesystem path, with the empty string meaning no path was found; file
         * URIs give their path directly, and content URIs are resolved only when they are
         * documents from the external-storage, downloads or media providers, while any other
         * content URI yields empty.
         */
        fun getFilePath(uri: Uri, selection: String?): String {
            var filePath = ""
            if ("file" == uri.scheme) {
                filePath = uri.path ?: ""
            } else if ("content" == uri.scheme) {
                if (DocumentsContract.isDocumentUri(AppConfig.myApp!!.applicationContext, uri)) {
                    if (isExternalStorageDocument(uri)) {
                        val docId = DocumentsContract.getDocumentId(uri)

                        // External-storage document ids look like volume:path, e.g.
                        // primary:Download/app.apk becomes the external storage root plus
                        // /Download/app.apk; other volumes leave the result empty, only the text
                        // between the first and second colon is kept, and an id with no colon
                        // throws on split[1].
                        val split = docId.split(":")
                        val type = split[0]
                        if ("primary" == type.lowercase()) {
                            filePath = Environment.getExternalStorageDirectory()
                                .toString() + "/" + split[1]
                        }
                    } else if (isDownloadsDocument(uri)) {
                        val documentId = DocumentsContract.getDocumentId(uri)

                        // A numeric download id is appended to the public downloads URI and its
                        // _data column is read, while a non-numeric id returns empty at once.
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            documentId.toLongOrNull() ?: return ""
                        )
                        return getDataColumn(AppConfig.myApp!!.applicationContext, contentUri, null, null)
                    } else if (isMediaDocument(uri)) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Media ids look like type:row id, e.g. image:42 queries the images table
                        // for the row whose _id is 42.
                        val split = docId.split(":")
                        val type = split[0]

                        var contentUri: Uri? = null
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        val selectionArgs = listOf(split[1]).toTypedArray()
                        // A media type other than image, video or audio leaves contentUri null,
                        // which cannot be mapped to a path.
                        return getDataColumn(AppConfig.myApp!!.applicationContext, contentUri ?: return "", "_id=?", selectionArgs)
                    } else if (isNewGooglePhotosUri(uri)) {
                        return ""

                    }
                }
            }
            return filePath
        }

        /**
         * Reads the _data column of the first matching row, or returns empty when the cursor is
         * null or has no rows; the finally block closes the cursor even when getColumnIndexOrThrow
         * throws because the provider has no _data column.
         */
        private fun getDataColumn(
            context: Context, uri: Uri,
            selection: String?, selectionArgs: Array<String>?
        ): String {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)

            try {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(index)
                }
            } finally {
                if (cursor != null)
                    cursor.close()
            }
            return ""
        }

        /**
         * This and the next three predicates compare the URI authority with a fixed provider
         * authority by exact, case-sensitive string equality.
         */
        private fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        private fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        private fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        private fun isNewGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.contentprovider" == uri.authority
        }

        /**
         * Always builds the path under the internal files directory, whatever the external storage
         * state, e.g. a/b.txt becomes filesDir/a/b.txt; the path is neither checked nor created.
         */
        fun getSystemLocation(relativePath : String):String{
            Environment.getExternalStorageState()
            val location = String.format("%s/%s", AppConfig.myApp!!.applicationContext.filesDir.absolutePath, relativePath)
            return location
        }

        /**
         * Every Relative helper resolves its path here, and any exception, such as a null from
         * getExternalFilesDir hitting !!, falls back to the internal files directory as well.
         */
        fun getLocation(relativePath : String):String{
            val state = Environment.getExternalStorageState()
            var location: String
            try {
                if (Environment.MEDIA_MOUNTED == state) {
                    location = String.format(
                        "%s/%s",
                        AppConfig.myApp!!.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath,
                        relativePath
                    )
                } else {
                    location = String.format(
                        "%s/%s",
                        AppConfig.myApp!!.applicationContext.filesDir.absolutePath,
                        relativePath
                    )
                }
            } catch (e: Exception) {
                location = String.format("%s/%s", AppConfig.myApp!!.applicationContext.filesDir.absolutePath, relativePath)
            }
            return location
        }

        fun checkAbsoluteFile(absolutePath:String): Boolean {
            return File(absolutePath).exists()
        }
        fun checkRelativeFile(relativePath:String): Boolean {
            return checkAbsoluteFile(getLocation(relativePath))
        }
        /**
         * Ends every line with a newline, including the last one, so a file without a trailing
         * newline gains one and CRLF endings become LF; a missing or unreadable file gives null,
         * and an empty file gives an empty string.
         */
        fun readAbsoluteFile(absolutePath:String): String? {
            val path = File(absolutePath)
            var text = StringBuilder()
            try {
                val br = BufferedReader(FileReader(path))
                var line:String?
                while(br.readLine().also { line = it } !=null){
                    text.append(line)
                    text.append('\n')
                }
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return text.toString()
        }
        fun readRelativeFile(relativePath: String): String? {
            return readAbsoluteFile(getLocation(relativePath))
        }

        /**
         * Unlike readAbsoluteFile, this keeps the file's own line endings, and it returns null on
         * any I/O error.
         */
        fun readAbsoluteFileByte(absolutePath:String): CharArray? {
            val path = File(absolutePath)
            val text: CharArray
            try {
                val br = FileReader(path)
                // Read whole as characters: a multibyte file has fewer characters than bytes.
                text = br.readText().toCharArray()
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }

            return text
        }
        fun readRelativeFileByte(relativePath: String): CharArray? {
            return readAbsoluteFileByte(getLocation(relativePath))
        }

        /**
         * Creating the FileWriter without append truncates any existing content, and a missing
         * parent folder makes it throw and return false; folders are not created here, so
         * createRelativeFolderList must run first for nested paths.
         */
        fun writeAbsoluteFile(absolutePath:String, data:String): Boolean {
            val path = File(absolutePath)
            try {
                val br = BufferedWriter(FileWriter(path))
                br.write(data)
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            return true
        }
        fun writeRelativeFile(relativePath: String, data:String): Boolean {
            return writeAbsoluteFile(getLocation(relativePath), data)
        }

        /**
         * File.delete reports failure by returning false rather than by throwing, so true here
         * means only that no exception was raised.
         */
        fun deleteAbsoluteFile(absolutePath:String): Boolean{
            val path = File(absolutePath)
            try{
                path.delete()
            }catch (e: Exception){
                e.printStackTrace()
                return false
            }
            return true
        }
        fun deleteRelativeFile(relativePath:String): Boolean{
            return deleteAbsoluteFile(getLocation(relativePath))
        }

        fun moveAbsoluteFile(absolutePath: String, targetpath: String): Boolean {
            val path = File(absolutePath)
            val targetPath = File(targetpath)
            try{
                // renameTo reports failure through its return value, not by throwing.
                if (!path.renameTo(targetPath)) return false
            }catch (e: Exception){
                e.printStackTrace()
                return false
            }
            return  true
        }
        /**
         * Both source and target go through getLocation, so the move stays under the same base
         * directory.
         */
        fun moveRelativeFile(relativePath: String, targetpath: String): Boolean {
            return moveAbsoluteFile(getLocation(relativePath), getLocation(targetpath))
        }

        /**
         * Returns the size in bytes, or -1 when nothing exists at the path, which keeps an empty
         * file (0) apart from a missing one.
         */
        fun absoluteFileSize(absolutePath:String):Long{
            val path = File(absolutePath)
            var length = -1L
            if(path.exists()){
                length = path.length()
            }
            return  length
        }
        fun relativeFileSize(relativePath: String):Long{
            return absoluteFileSize(getLocation(relativePath))
        }

        /**
         * Lists the absolute paths of the direct children only; a path that is not a directory
         * gives an empty list, and listFiles()!! throws if the listing itself fails.
         */
        fun getAbsoluteFileList(absolutePath:String): MutableList<String>{
            val path  = File(absolutePath)
            var result = mutableListOf<String>()
            if(path.isDirectory){
                for(file in path.listFiles()!!){
                    result.add(file.absolutePath)
                }
            }
            return result
        }
        fun getRelativeFileList(relativePath: String):MutableList<String>{
            return getAbsoluteFileList(getLocation(relativePath))
        }


        /**
         * mkdir creates a single level, so the parent folders must already exist; nested paths
         * need createRelativeFolderList.
         */
        fun  createRelativeFolder(folderName:String):Boolean{
            val folder = File(getLocation(folderName))
            try {
                if (!folder.exists())
                    folder.mkdir()
            }catch (e: Exception){
                return false
            }
            return true
        }

        /**
         * Builds a nested path one level at a time so that each mkdir has its parent in place,
         * e.g. [app, cache, img] makes base/app, then base/app/cache, then base/app/cache/img; an
         * empty list does nothing and returns true.
         */
        fun createRelativeFolderList(folderNameList:MutableList<String>):Boolean{
            try {
                if(folderNameList.size >= 1){
                    var folderName = getLocation(folderNameList[0])
                    var folder = File(folderName)
                    if(!folder.exists()){
                        folder.mkdir()
                    }
                    folderNameList.forEach{ }
                    // For a one-element list the range 1..0 is empty, so only the first folder is
                    // made.
                    for (i in 1..folderNameList.size-1){
                        folderName += "/" + folderNameList[i]
                        var folder = File(folderName)
                        if(!folder.exists()){
                            LogHelper.d("createRelativeFolderList", "CreateFolder:" + folderName)
                            folder.mkdir()
                        }else{
                            LogHelper.d("createRelativeFolderList", "CreateFolder Exist:" + folderName)
                        }

                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            return true
        }

        fun getAbsoluteFileName(absolutePath:String):String{
            return File(absolutePath).name
        }
        fun getRelativeFileName(relativePath:String):String{
            return getAbsoluteFileName(getLocation(relativePath))
        }

        fun IsAbsoulteDirectory(absolutePath: String):Boolean{
            return File(absolutePath).isDirectory
        }
        fun IsRelativeDirectory(relativePath: String): Boolean{
            return IsAbsoulteDirectory(getLocation(relativePath))
        }

        /**
         * Deletes depth first, emptying each nested directory recursively before deleting it,
         * because File.delete does not remove a non-empty directory; when given a plain file, it
         * just deletes that file.
         */
        fun deleteAbsoluteDirectory(absoluteFile: File): Boolean{
            try {
                if (absoluteFile.isDirectory) {
                    // list() returns null when the directory cannot be read, and the null then
                    // throws at children.size, so the method returns false.
                    val children = absoluteFile.list()
                    for (i in 0 until children.size) {
                        val child = File(absoluteFile, children[i])
                        if (child.isDirectory){
                            deleteAbsoluteDirectory(child)
                        }
                        child.delete()
                    }
                }
                absoluteFile.delete()
            }catch (e: Exception){
                return false
            }

            return  true
        }

        fun deleteRelativeDirectory(relativePath:String):Boolean{
            return deleteAbsoluteDirectory(File(getLocation(relativePath)))
        }

        /**
         * Writes the bitmap as a PNG to the given full path, where the quality value 100 has no
         * effect because PNG is lossless; the finally block closes the stream whether or not
         * compress throws.
         */
        fun saveBitmapToPng(bitmap: Bitmap, fileLocation: String): Boolean{
            var fos :FileOutputStream? = null
            try {
                fos = FileOutputStream(fileLocation)
                bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)
            }catch (e: Exception){
                return  false
            }finally {
                if(fos != null) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return true
        }

        /**
         * This overload takes no Activity and returns true without checking anything.
         */
        fun checkExternalPermission():Boolean{
            return true
        }

    }
}
