/*
 * Groups the SDK's file helpers: it makes sure a directory exists, deletes a path, builds a
 * timestamped JPEG path under the shared Pictures directory, and writes raw bytes or a Bitmap to
 * disk. writeImageFile gets its target from getOutputMediaFile and returns silently when no path
 * can be made. None of the helpers throws: failures come back as a false or null result, or are
 * logged or printed and dropped.
 */
package com.belraren.shortvideosdk.utils

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import com.belraren.shortvideosdk.entity.DebugLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtil {
    private var TAG = "FileUtil"
    /**
     * Returns true only when the path ends up as a directory. A missing path is created along with
     * its parents, and a plain file at that path is deleted first so that mkdirs can replace it. A
     * path that is already a directory returns true untouched.
     */
    fun createDir(dir: String?): Boolean {
        val dirFile = File(dir)
        var bRet = true
        if (!dirFile.exists()) {
            bRet = dirFile.mkdirs()
        } else if (!dirFile.isDirectory) {
            // delete
            if (!dirFile.delete()) {
                // The non-directory could not be removed, so nothing is created and the caller
                // gets false.
                bRet = false
            } else {
                // create
                bRet = dirFile.mkdirs()
            }
        }
        return bRet
    }

    /**
     * False covers a null path, a missing file and a failed delete alike, so callers cannot tell
     * these cases apart.
     */
    fun deleteFile(path: String?): Boolean {
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                return file.delete()
            }
        }
        return false
    }

    /**
     * Returns null when external storage is not mounted or the subfolder cannot be made. Otherwise
     * it returns a File that does not exist yet, for example 42_cover.jpg for timestamp 42 and
     * type "cover".
     */
    fun getOutputMediaFile(type: String, timestamp: Long): File? {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != state) {
            if (DebugLog.isEnabled()) {
                Log.e(FileUtil::class.simpleName, "getOutputMediaFile: Environment storage not writable")
            }
            return null
        }
        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "LangSDK"
        )
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // Create a media file name
        val name = timestamp.toString() + "_" + type + ".jpg"
        return File(mediaStorageDir.path + File.separator + name)
    }

    /**
     * Creates the file if it is absent, then overwrites its whole contents with bytes. Any
     * exception is printed and swallowed, so the caller gets no signal of failure.
     */
    fun writeBytes2SDCard(bytes: ByteArray, fileName: String) {
        var fos: OutputStream? = null
        try {
            //写入本地磁盘
            val file = File(fileName)
            Log.d(TAG, "fileNmae:$fileName")
            if (!file.exists()) {
                val result: Boolean = file.createNewFile()
                Log.d(TAG, "result:$result")
            }
            fos = FileOutputStream(file.path)
            fos.write(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The safe calls let this run even when opening the stream threw and fos is still
            // null.
            try {
                fos?.flush()
                fos?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Compresses the bitmap at JPEG quality 100. use closes the stream even when compress or flush
     * throws, and the catches below only log when DebugLog is enabled.
     */
    fun writeImageFile(input: String, imageBmp: Bitmap, timestamp: Long) {
        val pictureFile: File = getOutputMediaFile(input, timestamp) ?: return
        try {
            FileOutputStream(pictureFile).use { fos ->
                imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            if (DebugLog.isEnabled()) {
                Log.e(FileUtil::class.simpleName, "File not found: " + e.message)
            }
        } catch (e: IOException) {
            if (DebugLog.isEnabled()) {
                Log.e(FileUtil::class.simpleName, "Error accessing file: " + e.message)
            }
        }
    }
}
