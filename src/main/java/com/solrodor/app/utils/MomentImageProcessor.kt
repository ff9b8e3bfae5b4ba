/*
 * Turns a content URI into an upright, size-capped JPEG in the cache directory. It reads the URI
 * three times: once for the dimensions, once for a subsampled decode and once for the EXIF
 * orientation. A single matrix then applies both rotation and downscaling in one `createBitmap`
 * call. All of this runs on the IO dispatcher.
 */
package com.solrodor.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares a picked image for upload as a moment or chat photo: upright by its EXIF orientation,
 * at most [MAX_SIDE] px on the longer side, JPEG at [QUALITY], in a cache file the caller deletes.
 */
object MomentImageProcessor {
    const val MAX_SIDE = 1920
    const val QUALITY = 85

    /** Null when the image can't be read. */
    suspend fun processImageForMoment(context: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            // Bounds-only decoding fills `outWidth` and `outHeight` without allocating pixels. An
            // unreadable stream leaves them at -1, the loop below never runs, and `sample` stays
            // 1.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // The sample size doubles while a further halving would still leave at least
            // `MAX_SIDE`. For 8000 px: 8000/2=4000 gives 2, 8000/4=2000 gives 4, and 8000/8=1000
            // stops, so the decoded longer side is 2000.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
            val decoded = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return@withContext null

            // A fresh stream is opened because the earlier ones were consumed. A missing stream or
            // tag counts as normal orientation.
            val orientation = context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
            val matrix = Matrix()
            // Only the three rotations are applied; mirrored orientations are left as decoded.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            // The scale is never above 1, so images are never enlarged. The 2000 px decode above
            // scales by 1920/2000 = 0.96.
            val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
            matrix.postScale(scale, scale)
            val bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)

            // The file name comes from the current milliseconds, so two calls within the same
            // millisecond write to the same file.
            val file = File(context.cacheDir, "moment_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            file
        } catch (e: Exception) {
            // Any Exception is logged and turned into null, the same result as a failed decode.
            Log.e("MomentImageProcessor", "Failed to process image: ${e.message}")
            null
        }
    }
}
