/*
 * Holds the state of a photo composer as StateFlows the UI collects: the picked image, the chosen
 * filter, the crop mode, the caption, hashtag suggestions, a busy flag, errors and whether posting
 * is allowed. setImageUri decodes the image and corrects its EXIF rotation on the IO dispatcher,
 * then publishes it as the original bitmap. post takes that bitmap through crop, filter,
 * fixed-size scaling and JPEG compression, then uploads it as multipart with the caption and a
 * client post id. That id lives in pendingPostId, which picking a new image or a successful post
 * clears. post does nothing until the bitmap has finished loading.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri

import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.solrodor.app.R
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.PhotoFeedMeta
import com.solrodor.app.data.repository.FeedRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.ui.home.PhotoFilter

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.ByteArrayOutputStream
import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class PhotoPostComposerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val feedRepository: FeedRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    /**
     * Client post id for the in-progress upload. Reused on retries until
     * a post succeeds or a new image is picked.
     */
    private var pendingPostId: String? = null

    private val _imageUri = MutableStateFlow<Uri?>(null)
    val imageUri = _imageUri.asStateFlow()

    private val _originalBitmap = MutableStateFlow<Bitmap?>(null)
    val originalBitmap = _originalBitmap.asStateFlow()

    private val _currentFilter = MutableStateFlow(PhotoFilter.Original)
    val currentFilter = _currentFilter.asStateFlow()

    private val _caption = MutableStateFlow("")
    val caption = _caption.asStateFlow()

    private val _hashtagSuggestions = MutableStateFlow<List<String>>(emptyList())
    val hashtagSuggestions = _hashtagSuggestions.asStateFlow()

    private val _isProcessing = MutableStateFlow(false)
    val isProcessing = _isProcessing.asStateFlow()

    // Square crop enabled by default
    private val _isSquareCrop = MutableStateFlow(true)
    val isSquareCrop = _isSquareCrop.asStateFlow()

    private val _error = MutableStateFlow<ComposerError?>(null)
    val error = _error.asStateFlow()

    /**
     * Three states: null until checkDailyLimit finishes, false when storage is full or the server
     * refuses, and true when the server allows it or when the check itself throws.
     */
    private val _canPost = MutableStateFlow<Boolean?>(null) // null = pending
    val canPost = _canPost.asStateFlow()

    val photoMeta: StateFlow<PhotoFeedMeta?> = feedRepository.getPhotoMeta()

    fun checkDailyLimit() {
        viewModelScope.launch {
            try {
                val status = feedRepository.getMediaPostStatus()
                // storageFull is compared to true because it may be null. A full store wins over
                // any canPost value from the server.
                if (status.storageFull == true) {
                    _canPost.value = false
                    _error.value = ComposerError.Raw(context.getString(R.string.storage_limit_reached))
                } else {
                    _canPost.value = status.canPost
                    if (!status.canPost) {
                        _error.value = ComposerError.Raw(context.getString(R.string.error_photo_limit_reached))
                    }
                }
            } catch (e: Exception) {
                // If check fails for another reason, assume we can post
                _canPost.value = true
            }
        }
    }

    fun setImageUri(uri: Uri) {
        _imageUri.value = uri
        // A new picked image is a fresh composer session — clear any
        // pending-post id from the prior attempt.
        pendingPostId = null
        // Decoding and rotation can be slow, so they run on IO. The bitmap is emitted from that
        // thread, and a StateFlow accepts values from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val correctedBitmap = loadAndFixOrientation(uri)
                _originalBitmap.value = correctedBitmap
            } catch (e: Exception) {
                // An ApiException keeps its structured error. Any other failure becomes a raw
                // message, with a fallback when it has none.
                _error.value = if (e is ApiException) ComposerError.Api(e.error) else ComposerError.Raw(e.message ?: "Failed to load image")
            }
        }
    }

    fun setFilter(filter: PhotoFilter) {
        _currentFilter.value = filter
    }

    fun toggleAspectRatio() {
        _isSquareCrop.value = !_isSquareCrop.value
    }

    fun setCaption(text: String) {
        _caption.value = text
        fetchHashtagSuggestions(text)
    }

    private var hashtagJob: Job? = null

    private fun fetchHashtagSuggestions(text: String) {
        // Find the token the user is currently typing
        // Activates only when # is at the start or preceded by whitespace
        val lastHashtagIndex = text.lastIndexOf('#')
        // Each keystroke cancels the previous lookup, including when suggestions are being
        // cleared, so a late response for older text cannot overwrite newer state.
        hashtagJob?.cancel()
        // For "hi #sun" the last '#' is at index 3 and follows a space, so the token is "sun". For
        // "a#b" it follows 'a', so suggestions are cleared. The token runs to the end of the text,
        // so "#sun day" queries "sun day".
        if (lastHashtagIndex != -1 && (lastHashtagIndex == 0 || text[lastHashtagIndex - 1].isWhitespace())) {
            val token = text.substring(lastHashtagIndex + 1)
            hashtagJob = viewModelScope.launch {
                try {
                    // An empty token, as in "hi #", is still sent to autocomplete.
                    _hashtagSuggestions.value = feedRepository.autocompleteHashtags(token)
                } catch (_: Exception) {
                    // Ignore suggestion errors
                }
            }
        } else {
            _hashtagSuggestions.value = emptyList()
        }
    }

    fun onSuggestionClick(tag: String) {
        val currentText = _caption.value
        val lastHashtagIndex = currentText.lastIndexOf('#')
        if (lastHashtagIndex != -1) {
            // Everything from the last '#' onward is replaced. For example, "hi #su" plus "sunset"
            // gives "hi #sunset ", and the trailing space ends the token.
            val newText = currentText.substring(0, lastHashtagIndex) + "#$tag "
            _caption.value = newText
            _hashtagSuggestions.value = emptyList()
        }
    }

    fun post(
        cropRect: RectF? = null,
        onComplete: (Boolean) -> Unit
    ) {
        // With no loaded bitmap this returns at once, without setting the busy flag or calling
        // onComplete.
        val originalBmp = _originalBitmap.value ?: return
        _isProcessing.value = true
        _error.value = null

        // Cropping, filtering, scaling and compression run here, off the main thread. The scaled
        // output is 1080x1080 with square crop enabled, otherwise 1080x1350.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Step 1: Crop
                val croppedBmp = cropBitmap(originalBmp, cropRect)
                
                // Step 2: Filter
                val filteredBmp = applyFilter(croppedBmp, _currentFilter.value)
                
                // Step 3: Scale to 1080x1080 (square) or 1080x1350 using high-quality bilinear filtering
                val targetHeight = if (_isSquareCrop.value) 1080 else 1350
                // The size is fixed whatever the cropped dimensions are, so the crop's aspect
                // ratio is not kept here. The last argument turns on bilinear filtering.
                val scaledBmp = Bitmap.createScaledBitmap(filteredBmp, 1080, targetHeight, true)
                
                // Step 4: Compress JPEG, lowering quality toward ≤150KB
                val compressedBytes = compressJpeg(scaledBmp)

                // Step 5: Upload to backend. Reuse the same client post id
                // across retries of the same composer session.
                val requestFile = compressedBytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                val multipart = MultipartBody.Part.createFormData("photo", "photo.jpg", requestFile)
                val captionBody = _caption.value.toRequestBody("text/plain".toMediaTypeOrNull())
                // The first attempt mints a UUID and stores it. A retry after a failure or a false
                // response finds it set and sends the same id.
                val clientPostId = pendingPostId ?: UUID.randomUUID().toString().also {
                    pendingPostId = it
                }
                val clientPostIdBody = clientPostId.toRequestBody("text/plain".toMediaTypeOrNull())

                val response = feedRepository.createPhotoPost(multipart, captionBody, clientPostIdBody)

                // Clearing the id, refreshing the profile and calling onComplete all happen on
                // Main. The id survives an unsuccessful response, so a retry reuses it.
                withContext(Dispatchers.Main) {
                    if (response.success) {
                        // A future composer session should mint a new id.
                        pendingPostId = null
                        profileRepository.refreshProfile()
                    }
                    onComplete(response.success)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _error.value = if (e is ApiException) ComposerError.Api(e.error) else ComposerError.Raw(e.message ?: "Failed to upload photo")
                    onComplete(false)
                }
            } finally {
                // This runs after either Main block has finished, so the busy flag drops only
                // after onComplete has been called.
                _isProcessing.value = false
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    // --- Core Image Processing Pipeline ---

    private fun loadAndFixOrientation(uri: Uri): Bitmap {
        // The stream is opened twice because decodeStream consumes the first one, and
        // ExifInterface needs to read from the start.
        val inputStream = context.contentResolver.openInputStream(uri) ?: throw Exception("Cannot open stream")
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()

        // If the second open fails, the decoded bitmap is returned without rotation.
        val exifStream = context.contentResolver.openInputStream(uri) ?: return bitmap
        val exif = try {
            ExifInterface(exifStream)
        } catch (e: Exception) {
            null
        }
        exifStream.close()

        val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            ?: ExifInterface.ORIENTATION_NORMAL

        val matrix = Matrix()
        // Only the three pure rotations are applied. Normal, missing, flipped and transposed
        // orientations all return the decoded bitmap as is.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun cropBitmap(source: Bitmap, cropRect: RectF?): Bitmap {
        if (cropRect == null) return source

        // cropRect holds fractions of the source size. For a 4000x3000 source and a rect of (0.1,
        // 0.2, 0.6, 0.9), the cut is left 400, top 600, right 2400, bottom 2700, which gives
        // 2000x2100. The coercions keep the cut inside the bitmap and at least one pixel wide and
        // tall.
        val cropLeft = (cropRect.left * source.width).toInt().coerceIn(0, source.width - 1)
        val cropTop = (cropRect.top * source.height).toInt().coerceIn(0, source.height - 1)
        val cropRight = (cropRect.right * source.width).toInt().coerceIn(cropLeft + 1, source.width)
        val cropBottom = (cropRect.bottom * source.height).toInt().coerceIn(cropTop + 1, source.height)

        return Bitmap.createBitmap(
            source,
            cropLeft,
            cropTop,
            cropRight - cropLeft,
            cropBottom - cropTop
        )
    }

    private fun applyFilter(source: Bitmap, filter: PhotoFilter): Bitmap {
        // Original returns the same instance without copying, so the result may be the cropped
        // bitmap or even the source itself.
        if (filter == PhotoFilter.Original) return source

        val width = source.width
        val height = source.height
        // A bitmap's config can be null, so ARGB_8888 is used as the fallback.
        val result = Bitmap.createBitmap(width, height, source.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        val paint = Paint().apply {
            // ColorMatrix reads its array as a 4x5 matrix of 20 values applied to each pixel's
            // RGBA.
            val cm = ColorMatrix(filter.matrixValues)
            colorFilter = ColorMatrixColorFilter(cm)
        }

        // Drawing through the paint's color filter writes the transformed pixels into the fresh
        // bitmap. The source is not changed.
        canvas.drawBitmap(source, 0f, 0f, paint)
        return result
    }

    private fun compressJpeg(bitmap: Bitmap): ByteArray {
        // Quality starts at 92 and drops by 4 while the output exceeds 150 KB, stopping at 40.
        // That makes at most 14 encodes (92, 88, ..., 40), and the result at 40 is returned even
        // if it is still over the limit.
        var quality = 92
        val maxBytes = 150 * 1024 // 150 KB

        var outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

        while (outputStream.size() > maxBytes && quality > 40) {
            quality -= 4
            // A fresh stream is needed for each attempt. Otherwise compress would append to the
            // previous bytes.
            outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        }

        return outputStream.toByteArray()
    }
}
