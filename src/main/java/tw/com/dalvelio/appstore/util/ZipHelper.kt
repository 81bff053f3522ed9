/*
 * Extracts zip archives from a file or a stream into a target directory and checks that each
 * entry's resolved path stays inside the destination. unzip and unzipToInternal decode entry names
 * as Big5, while unpackZip uses the default charset of ZipInputStream and joins paths by plain
 * concatenation. Each method returns true when all entries are written and false on any
 * IOException, including an entry that escapes the target; entries extracted before that point
 * stay on disk.
 */
package tw.com.dalvelio.appstore.util

import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ZipHelper {
    companion object Static {
        val TAG = "ZipHelper"

        /**
         * Compares canonical paths, which resolve .. and symbolic links: the file counts as inside
         * when it equals the base or starts with the base plus one separator, so /data/app2/x is
         * not within /data/app, and a root base / stays / after trimming.
         */
        private fun isWithin(base: File, file: File): Boolean {
            val basePath = base.canonicalPath
            val filePath = file.canonicalPath
            return filePath == basePath ||
                filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        }
        //解壓縮處理
        fun unzip(target:String,zip:String):Boolean{
            try {
                // A missing or unreadable file surfaces here as an IOException and returns false.
                return unzip(target,FileInputStream(zip))
            }
            catch (e:IOException){
                e.printStackTrace()
                return false
            }
        }
        //解壓縮處理
        fun unzip(target:String,zip: InputStream):Boolean{
            try{
                val zis = ZipInputStream(
                    BufferedInputStream(zip), Charset.forName("Big5"))
                var ze: ZipEntry?
                var count: Int
                val buffer = ByteArray(1024)
                while (true) {
                    ze = zis.nextEntry ?: break
                    var fileName = ze.name
                    Log.d(TAG, "unzip file:${fileName}")
                    if (ze.isDirectory()) {
                        val fmd = File("$target/$fileName")
                        //適用條文掃瞄: ‘file.getAbsolutePath().startsWith()’ 可能不會將 ‘file.getCanonicalPath()’ 指定的路徑視為有效路徑。 Android 檔案掃描碼
                        Log.d(TAG,"fmd.canonicalPath = ${fmd.canonicalPath}")
                        if (!isWithin(File("$target/"), fmd)) {
                            throw IOException("Zip entry is outside the target folder: $fileName")
                        }
                        fmd.mkdirs()
                        continue
                    }
                    Log.d(TAG, "output$target/$fileName")
                    // Parent folders are not created for file entries, so they must already exist,
                    // for example from an earlier directory entry.
                    if (!isWithin(File("$target/"), File("$target/$fileName"))) {
                        throw IOException("Zip entry is outside the target folder: $fileName")
                    }
                    val fout = FileOutputStream("$target/$fileName")
                    // Copies in 1 KB reads until read returns -1, which marks the end of the
                    // current entry, not of the whole archive.
                    while (zis.read(buffer).also { count = it } != -1) {
                        fout.write(buffer, 0, count)
                    }
                    fout.close()
                    zis.closeEntry()
                }
                zis.close()
                return true
            }
            catch (e:IOException){
                e.printStackTrace()
                return false
            }
        }
        /**
         * Unzip Zip File to Internal storage, under the target folder
         */
        fun unzipToInternal(target:String,zip: InputStream):Boolean{
            try{
                val zis = ZipInputStream(
                    BufferedInputStream(zip), Charset.forName("Big5"))
                var ze: ZipEntry? = null
                var count: Int
                val buffer = ByteArray(1024)
                // The lambda assigns the next entry to ze and yields it, so the loop stops when
                // nextEntry returns null at the end of the archive.
                while ({ ze = zis.nextEntry; ze }() != null) {
                    var fileName = ze!!.name
                    Log.d("DEBUG", "unzip file:${fileName}")
                    // Directory and file entries both resolve against target through File(target,
                    // name), which supplies the separator itself.
                    var fmd = File(target,fileName.toString())
                    if (ze!!.isDirectory()) {
                        if (!isWithin(File("$target/"), fmd)) {
                            throw IOException("Zip entry is outside the target folder: $fileName")
                        }
                        if (!fmd.exists()) {
                            fmd.mkdirs()
                        }
                        continue
                    }
                    Log.d("DEBUG", "output=$target/$fileName")
                    if (!isWithin(File("$target/"), fmd)) {
                        throw IOException("Zip entry is outside the target folder: $fileName")
                    }
                    var fos = FileOutputStream(fmd)
                    while (zis.read(buffer).also { count = it } != -1) {
                        fos.write(buffer, 0, count)
                    }
                    fos.close()
                    zis.closeEntry()
                }
                zis.close()
                return true
            }
            catch (e:IOException){
                e.printStackTrace()
                return false
            }
        }
        /**
         * @param path,解壓縮後的存放路徑
         * @param zipfile,解壓縮的檔案流,
         * @return boolean,解壓縮是否完成
         */

        fun unpackZip(path: String, zipfile: InputStream,zipname:String): Boolean {
            try {
                var strPath: String
                var entryName: String
                var output: OutputStream
                val bufferSize = 1024
                val zis = ZipInputStream(BufferedInputStream(zipfile))
                val buffer = ByteArray(bufferSize)
                var read: Int
                // Paths are built as path + entryName, so path is expected to end with a
                // separator. The containment base is the parent of path + "_": /sdcard/out/ gives
                // the base /sdcard/out, while /sdcard/out gives /sdcard, and a.txt is then written
                // to /sdcard/outa.txt.
                val baseDir = File(path + "_").absoluteFile.parentFile
                while (true) {
                    val entry = zis.nextEntry ?: break
                    entryName = entry.name
                    strPath = path + entryName
                    if (!isWithin(baseDir, File(strPath))) {
                        throw IOException("Zip entry is outside the target folder: $entryName")
                    }
                    // Directory entries are created with mkdirs; file entries are written without
                    // creating parents, so those parents must already exist.
                    if (entry.isDirectory) {
                        File(strPath).mkdirs()
                    } else {
                        output = FileOutputStream(strPath)
                        while (zis.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        output.close()
                        zis.closeEntry()
                    }
                }
                zis.close()
                return true
            }
            catch (e:IOException){
                e.printStackTrace()
                return false
            }
        }

    }
}
