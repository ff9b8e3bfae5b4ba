/*
 * Copies a local photo or video into the shared gallery under a Mirror folder and reports success
 * as a boolean. On Android 10 and later it inserts a pending MediaStore entry, streams the bytes
 * into it, then clears the pending flag; on older versions it writes straight to the public
 * directory and asks the media scanner to index the file. Names are timestamped, so repeated saves
 * only collide within the same millisecond.
 */
package com.solrodor.app.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object MediaSaver {
    fun saveToGallery(context: Context, file: File, isVideo: Boolean): Boolean {
        val fileName = "MIRROR_${System.currentTimeMillis()}.${if (isVideo) "mp4" else "jpg"}"
        val mimeType = if (isVideo) "video/mp4" else "image/jpeg"
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES + "/Mirror" else Environment.DIRECTORY_PICTURES + "/Mirror")
                // IS_PENDING hides the entry from other apps until the copy finishes and the flag
                // is reset below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val collection = if (isVideo) {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(collection, contentValues)

            return uri?.let {
                try {
                    // If the resolver gives no stream, the save reports false.
                    resolver.openOutputStream(it)?.use { outputStream ->
                        FileInputStream(file).use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    } ?: return false
                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(it, contentValues, null, null)
                    true
                } catch (e: Exception) {
                    // Deletes the partly written entry so a failed copy leaves no empty item in
                    // the gallery.
                    resolver.delete(it, null, null)
                    false
                }
            } ?: false
        } else {
            // Legacy storage
            val folder = File(Environment.getExternalStoragePublicDirectory(if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES), "Mirror")
            // The mkdirs result is unchecked; a failure shows up as an exception from the output
            // stream, caught below.
            if (!folder.exists()) folder.mkdirs()
            val destFile = File(folder, fileName)
            return try {
                FileInputStream(file).use { inputStream ->
                    FileOutputStream(destFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                // Notify gallery
                android.media.MediaScannerConnection.scanFile(context, arrayOf(destFile.absolutePath), arrayOf(mimeType), null)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
