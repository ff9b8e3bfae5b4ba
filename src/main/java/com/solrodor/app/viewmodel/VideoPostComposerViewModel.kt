/*
 * Backs a video-post composer screen: it holds the picked video, the filter, the caption and the
 * hashtag suggestions as state flows, checks whether the user may post, and then builds and
 * uploads the post. postVideo does its work on the IO dispatcher. It crops, filters and
 * JPEG-compresses a poster from a frame the caller supplies, exports the trimmed, cropped and
 * filtered clip with Media3 Transformer, and lowers the bitrate and frame size between up to three
 * exports until the file fits. It then sends the video, poster, caption and a post id as multipart
 * parts. The post id survives failed attempts and is reset when a new video is picked or a post
 * succeeds.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.effect.Crop
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import com.solrodor.app.R
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.PhotoFeedMeta
import com.solrodor.app.data.repository.FeedRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.ui.home.PhotoFilter
import com.solrodor.app.ui.home.VideoColorEffects
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

@HiltViewModel
class VideoPostComposerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val feedRepository: FeedRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    val photoMeta: StateFlow<PhotoFeedMeta?> = feedRepository.getPhotoMeta()

    private val _videoUri = MutableStateFlow<Uri?>(null)
    val videoUri: StateFlow<Uri?> = _videoUri.asStateFlow()

    private val _currentFilter = MutableStateFlow(PhotoFilter.Original)
    val currentFilter: StateFlow<PhotoFilter> = _currentFilter.asStateFlow()

    private val _caption = MutableStateFlow("")
    val caption: StateFlow<String> = _caption.asStateFlow()

    private val _hashtagSuggestions = MutableStateFlow<List<String>>(emptyList())
    val hashtagSuggestions: StateFlow<List<String>> = _hashtagSuggestions.asStateFlow()

    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    private val _error = MutableStateFlow<ComposerError?>(null)
    val error: StateFlow<ComposerError?> = _error.asStateFlow()

    /** `null` until loaded, then whether the user may post. */
    private val _canPost = MutableStateFlow<Boolean?>(null)
    val canPost: StateFlow<Boolean?> = _canPost.asStateFlow()

    /**
     * Id sent with the post and reused across retries; cleared when a new video is picked
     * or the post succeeds.
     */
    private var pendingPostId: String? = null

    /**
     * The autocomplete request in flight. It is cancelled on every caption change, so only the
     * request for the latest query is left running.
     */
    private var hashtagJob: Job? = null

    /**
     * Sets canPost and, when posting is blocked, an error message; a full-storage status takes
     * priority over the daily-limit flag.
     */
    fun checkDailyLimit() {
        viewModelScope.launch {
            try {
                val status = feedRepository.getMediaPostStatus()
                // Compared with true so that a null storageFull counts as not full.
                if (status.storageFull == true) {
                    _canPost.value = false
                    _error.value = ComposerError.Raw(
                        context.getString(R.string.storage_limit_reached)
                    )
                } else {
                    _canPost.value = status.canPost
                    if (!status.canPost) {
                        _error.value = ComposerError.Raw(
                            context.getString(R.string.error_photo_limit_reached)
                        )
                    }
                }
            } catch (_: Exception) {
                // If the status request fails for any reason, posting stays allowed rather than
                // blocked.
                _canPost.value = true
            }
        }
    }

    /**
     * Clearing pendingPostId here means a new video always gets a fresh post id, and the filter
     * goes back to Original.
     */
    fun setVideoUri(uri: Uri) {
        _videoUri.value = uri
        _currentFilter.value = PhotoFilter.Original
        pendingPostId = null
    }

    fun setFilter(filter: PhotoFilter) {
        _currentFilter.value = filter
    }

    fun setCaption(text: String) {
        _caption.value = text
        fetchHashtagSuggestions(text)
    }

    private fun fetchHashtagSuggestions(text: String) {
        val lastHashtagIndex = text.lastIndexOf('#')
        hashtagJob?.cancel()
        // A hashtag only counts when it starts the text or follows whitespace. For example, "hi
        // #sun" queries "sun", while "a#b" clears the suggestions.
        if (lastHashtagIndex != -1 &&
            (lastHashtagIndex == 0 || text[lastHashtagIndex - 1].isWhitespace())
        ) {
            val query = text.substring(lastHashtagIndex + 1)
            hashtagJob = viewModelScope.launch {
                try {
                    _hashtagSuggestions.value = feedRepository.autocompleteHashtags(query)
                } catch (_: Exception) {
                    // Ignore autocomplete errors
                }
            }
        } else {
            _hashtagSuggestions.value = emptyList()
        }
    }

    fun onSuggestionClick(tag: String) {
        val text = _caption.value
        val lastHashtagIndex = text.lastIndexOf('#')
        // Replaces everything from the last '#' to the end with the chosen tag and a space. For
        // example, "hi #su" with "summer" becomes "hi #summer ".
        if (lastHashtagIndex != -1) {
            _caption.value = text.substring(0, lastHashtagIndex) + "#" + tag + " "
            _hashtagSuggestions.value = emptyList()
        }
    }

    /**
     * Video composer flow:
     *  1. Builds a cropped, filtered poster from the user-picked frame.
     *  2. Trims, crops and filters the clip with Media3 Transformer, re-exporting at a lower
     *     bitrate and size while the result is too large.
     *  3. Uploads video, poster and caption as a multipart request.
     */
    fun postVideo(
        startMs: Long,
        endMs: Long,
        cropRect: RectF,
        posterBitmap: Bitmap?,
        onComplete: (success: Boolean) -> Unit,
    ) {
        // With no video picked, this returns without setting an error or calling onComplete.
        val uri = _videoUri.value ?: return
        if (posterBitmap == null) {
            _error.value = ComposerError.Raw(
                "Missing cover frame — pick a video and a cover before posting"
            )
            return
        }

        // Set on the calling thread before launching, so the UI sees processing at once; the
        // finally block resets it on every path.
        _isProcessing.value = true
        _error.value = null

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val croppedPoster = cropBitmapToRect(posterBitmap, cropRect)
                val colorFilteredPoster = applyColorMatrix(croppedPoster, _currentFilter.value)
                val posterScaled = Bitmap.createScaledBitmap(colorFilteredPoster, TARGET_WIDTH, TARGET_HEIGHT, true)
                // Compression stops at quality 40 even if the result is still above 130 KiB, so
                // the server limit is checked separately below.
                val posterBytes = compressJpeg(posterScaled, targetBytes = 130 * 1024)
                if (posterBytes.size > SERVER_POSTER_MAX_BYTES) {
                    error("Poster still too large after compression")
                }

                // The same cache file is reused for every export and is deleted first, so bytes
                // from an earlier run are never read back.
                val outputFile = File(context.cacheDir, "exported_video.mp4")
                if (outputFile.exists()) outputFile.delete()

                // Coerced to at least 1 ms so that an empty or inverted range cannot give a zero
                // duration to the bitrate calculation.
                val durationMs = (endMs - startMs).coerceAtLeast(1L)
                val sourceBitrateBps = readSourceBitrateBps(context, uri)
                var targetBitrateBps = computeTargetVideoBitrateBps(durationMs, sourceBitrateBps)
                var targetWidth = TARGET_WIDTH
                var targetHeight = TARGET_HEIGHT

                // Up to three exports; each retry halves the bitrate and shrinks the frame.
                val maxUploadBytes = SERVER_VIDEO_MAX_BYTES
                var attempts = 0
                while (true) {
                    attempts++
                    runTransformerExport(
                        uri = uri,
                        startMs = startMs,
                        endMs = endMs,
                        cropRect = cropRect,
                        filter = _currentFilter.value,
                        videoBitrateBps = targetBitrateBps,
                        targetWidth = targetWidth,
                        targetHeight = targetHeight,
                        outputFile = outputFile,
                    )

                    val videoBytes = outputFile.readBytes()
                    if (videoBytes.size <= maxUploadBytes || attempts >= 3) {
                        if (videoBytes.size > maxUploadBytes) {
                            throw Exception(
                                "Exported video is still too large after compression " +
                                    "(${videoBytes.size / 1_000_000}MB) — try a shorter clip",
                            )
                        }

                        val videoBody = videoBytes.toRequestBody("video/mp4".toMediaTypeOrNull())
                        val videoPart = MultipartBody.Part.createFormData(
                            "video",
                            "video.mp4",
                            videoBody,
                        )

                        val posterBody = posterBytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                        val posterPart = MultipartBody.Part.createFormData(
                            "poster",
                            "poster.jpg",
                            posterBody,
                        )

                        val captionBody = _caption.value.toRequestBody("text/plain".toMediaTypeOrNull())

                        // Reuses the id from an earlier failed attempt, so a retry of the same
                        // video sends the same post id.
                        val postId = pendingPostId ?: UUID.randomUUID().toString().also {
                            pendingPostId = it
                        }
                        val postIdBody = postId.toRequestBody("text/plain".toMediaTypeOrNull())

                        val response = feedRepository.createVideoPost(
                            video = videoPart,
                            poster = posterPart,
                            text = captionBody,
                            postId = postIdBody,
                        )

                        // A response without success calls onComplete(false) but leaves error
                        // unset.
                        withContext(Dispatchers.Main) {
                            if (response.success) {
                                pendingPostId = null
                                profileRepository.refreshProfile()
                                onComplete(true)
                            } else {
                                onComplete(false)
                            }
                        }
                        return@launch
                    }

                    // Each retry halves the bitrate and scales both target dimensions by
                    // RETRY_RESOLUTION_SCALE, which also affects any later attempt.
                    targetBitrateBps = (targetBitrateBps / 2)
                    targetWidth = (targetWidth * RETRY_RESOLUTION_SCALE).toInt()
                    targetHeight = (targetHeight * RETRY_RESOLUTION_SCALE).toInt()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // A 413 status, whether from ApiException's code or from a Retrofit
                    // HttpException, maps to the file-too-large message. Other API errors keep
                    // their structured error, and anything else shows its message or a fallback.
                    _error.value = when {
                        e is ApiException && e.error.code == "413" ->
                            ComposerError.Raw(context.getString(R.string.error_file_too_large))
                        e is ApiException -> ComposerError.Api(e.error)
                        e is HttpException && e.code() == 413 ->
                            ComposerError.Raw(context.getString(R.string.error_file_too_large))
                        else -> ComposerError.Raw(e.message ?: "Failed to upload video")
                    }
                    onComplete(false)
                }
            } finally {
                _isProcessing.value = false
            }
        }
    }

    private suspend fun runTransformerExport(
        uri: Uri,
        startMs: Long,
        endMs: Long,
        cropRect: RectF,
        filter: PhotoFilter,
        videoBitrateBps: Int,
        targetWidth: Int,
        targetHeight: Int,
        outputFile: File,
    ) {
        // Exports the clip and suspends until Transformer reports completion, rethrowing its
        // ExportException on failure.
        if (outputFile.exists()) outputFile.delete()

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(startMs)
                    .setEndPositionMs(endMs)
                    .build(),
            )
            .build()

        // Converts the top-down 0..1 crop rectangle into Media3's Crop(left, right, bottom, top)
        // coordinates, which run from -1 to 1 with y pointing up. For example, left 0.25 gives
        // -0.5, top 0.1 gives 0.8, and bottom 0.9 gives -0.8.
        val crop = Crop(
            cropRect.left * 2f - 1f,
            cropRect.right * 2f - 1f,
            1f - (cropRect.bottom * 2f),
            1f - (cropRect.top * 2f),
        )

        // Scales the cropped frame into the target size while keeping its aspect ratio.
        val presentation = Presentation.createForWidthAndHeight(
            targetWidth,
            targetHeight,
            Presentation.LAYOUT_SCALE_TO_FIT,
        )

        // Effects run in list order: the crop comes first, then scaling, then the colour effect,
        // which is added only for non-Original filters.
        val videoEffects = buildList {
            add(crop)
            add(presentation)
            if (filter != PhotoFilter.Original) {
                add(VideoColorEffects.forFilter(filter))
            }
        }

        // The first list holds audio processors; it is empty, so audio passes through without
        // effects.
        val editedMediaItem = EditedMediaItem.Builder(mediaItem)
            .setEffects(Effects(emptyList(), videoEffects))
            .build()

        val composition = Composition.Builder(
            EditedMediaItemSequence.Builder(listOf(editedMediaItem)).build(),
        ).build()

        val encoderFactory = DefaultEncoderFactory.Builder(context)
            .setRequestedVideoEncoderSettings(
                VideoEncoderSettings.Builder()
                    .setBitrate(videoBitrateBps)
                    .build(),
            )
            .build()

        val transformer = Transformer.Builder(context)
            .setEncoderFactory(encoderFactory)
            .build()

        // Bridges Transformer's listener callbacks to a suspending wait.
        val deferred = CompletableDeferred<Unit>()

        try {
            // The listener is registered and the export is started on the main thread; the IO
            // coroutine then waits on the deferred.
            withContext(Dispatchers.Main) {
                transformer.addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        deferred.complete(Unit)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException,
                    ) {
                        deferred.completeExceptionally(exportException)
                    }
                })

                transformer.start(composition, outputFile.absolutePath)
            }

            deferred.await()
        } catch (e: CancellationException) {
            // NonCancellable lets the cancel call run even though this coroutine is already
            // cancelled; the exception is then rethrown so that cancellation still propagates.
            withContext(NonCancellable + Dispatchers.Main) { transformer.cancel() }
            throw e
        }
    }

    /**
     * Returns null when the bitrate metadata is absent or not an integer, or when reading fails.
     * The retriever is released in every case.
     */
    private fun readSourceBitrateBps(context: Context, uri: Uri): Int? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
        } catch (_: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Divides a 48,000,000-bit budget, less AUDIO_BITRATE_BPS for each second, by the clip length.
     * For example, a 30 s clip gives 1.6 Mbit/s minus the audio rate before any caps.
     */
    private fun computeTargetVideoBitrateBps(durationMs: Long, sourceBitrateBps: Int?): Int {
        // Spread a 48 Mbit budget, less 96 kbit per second of clip, over the clip length.
        val durationSeconds = (durationMs / 1000f).coerceAtLeast(1f)
        // The 500,000-bit floor keeps the budget positive for long clips; the 800,000 floor below
        // then usually decides the result.
        val budgetBits = (48_000_000L - (AUDIO_BITRATE_BPS * durationSeconds).toLong()).coerceAtLeast(500_000L)
        val bitrateFromSize = (budgetBits / durationSeconds).toInt()
        val maxBitrate = VIDEO_QUALITY_CEILING_BPS
        var target = bitrateFromSize.coerceAtMost(maxBitrate)
        // Never spend more than ~1.1× the source bitrate.
        if (sourceBitrateBps != null && sourceBitrateBps > 0) {
            // This cap applies before the final floor. For example, a 500 kbps source caps the
            // target at 550,000, which is then raised back to 800,000.
            target = target.coerceAtMost((sourceBitrateBps * 1.1).toInt())
        }
        return target.coerceAtLeast(800_000)
    }

    /**
     * Maps the normalized rectangle to pixels and keeps at least a 1×1 region inside the bitmap.
     * For example, with a 1000×800 bitmap and a rectangle of (0.1, 0.2, 0.6, 0.7), the result is
     * x=100, y=160, w=500, h=400.
     */
    private fun cropBitmapToRect(bitmap: Bitmap, cropRect: RectF): Bitmap {
        val x = (cropRect.left * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val y = (cropRect.top * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val w = (cropRect.right * bitmap.width).toInt().coerceIn(x + 1, bitmap.width) - x
        val h = (cropRect.bottom * bitmap.height).toInt().coerceIn(y + 1, bitmap.height) - y
        return Bitmap.createBitmap(bitmap, x, y, w, h)
    }

    private fun applyColorMatrix(bitmap: Bitmap, filter: PhotoFilter): Bitmap {
        // For Original, the same bitmap instance is returned without being copied.
        if (filter == PhotoFilter.Original) return bitmap
        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            bitmap.config ?: Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(output)
        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(ColorMatrix(filter.matrixValues))
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return output
    }

    /**
     * Re-encodes at quality 92, 88 and so on down to 40, at most 14 encodes, stopping once the
     * output is at or below targetBytes.
     */
    private fun compressJpeg(bitmap: Bitmap, targetBytes: Int): ByteArray {
        var quality = 92
        var stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        while (stream.size() > targetBytes && quality > 40) {
            quality -= 4
            stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        return stream.toByteArray()
    }
}
