/*
 * Holds the state behind the moments screens as StateFlows: the feed, the user's own moment, and
 * shared loading, error and upload-success flags. Feed loads can be silent, and silent ones run
 * every 30 seconds while polling is on. Photo uploads pass through MomentImageProcessor; video
 * uploads are first trimmed and re-encoded with Media3 Transformer into a cache file. Upload
 * failures of type UploadException are mapped to string resources. Single-shot lookups such as
 * gifting, viewers and lookup by user report through callbacks instead of flows, and those
 * callbacks run on viewModelScope's main dispatcher.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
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
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.MomentViewersResponse
import com.solrodor.app.data.network.UploadException
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.MomentRepository
import com.solrodor.app.utils.MomentImageProcessor
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class MomentsViewModel @Inject constructor(
    private val momentRepository: MomentRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Replaced as a whole by loadMomentsFeed and by loadMomentForUser when it has to fetch.
     */
    private val _momentsFeed = MutableStateFlow<List<MomentDto>>(emptyList())
    val momentsFeed: StateFlow<List<MomentDto>> = _momentsFeed.asStateFlow()

    /**
     * Null until loadMyMoment returns, and set back to null after a delete the repository reports
     * as successful.
     */
    private val _myMoment = MutableStateFlow<MomentDto?>(null)
    val myMoment: StateFlow<MomentDto?> = _myMoment.asStateFlow()

    /**
     * Shared by non-silent feed loads, both uploads and delete, so whichever of them finishes sets
     * it false.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Stays set until clearError is called; several unrelated operations write here.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Reset to false at the start of each upload, so a stale true from an earlier upload is not
     * seen again.
     */
    private val _uploadSuccess = MutableStateFlow(false)
    val uploadSuccess: StateFlow<Boolean> = _uploadSuccess.asStateFlow()

    fun loadMomentsFeed(isSilent: Boolean = false) {
        viewModelScope.launch {
            // The spinner shows only when nothing is on screen yet, so refreshing an existing list
            // keeps it visible.
            if (_momentsFeed.value.isEmpty() && !isSilent) _isLoading.value = true
            try {
                val moments = momentRepository.getMomentsFeed()
                _momentsFeed.value = moments 
            } catch (e: Exception) {
                // Errors are only surfaced when the list is empty and the load is not silent;
                // failures during polling are dropped.
                if (!isSilent && _momentsFeed.value.isEmpty()) _error.value = e.message
                // Error loading feed
            } finally {
                // Silent loads never set the flag, so they must not clear a spinner a visible load
                // turned on.
                if (!isSilent) _isLoading.value = false
            }
        }
    }

    /**
     * Kept so startPolling can tell whether a loop is already running.
     */
    private var pollingJob: Job? = null

    /** Reloads the feed silently every 30 s until [stopPolling]. */
    fun startPolling() {
        // Repeated calls while the loop is active do not start a second loop.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            // The first reload comes after 30 s, not at once. loadMomentsFeed launches its own
            // coroutine, so the delay does not wait for the load, and cancelling this job does not
            // stop a load already in flight.
            while (true) {
                delay(30_000L)
                loadMomentsFeed(isSilent = true)
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        // Cleared so a later startPolling starts a fresh loop.
        pollingJob = null
    }

    fun loadMyMoment() {
        viewModelScope.launch {
            try {
                val moment = momentRepository.getMyMoment()
                _myMoment.value = moment
            } catch (e: Exception) {
                // Unlike feed loads, any failure here is reported.
                _error.value = e.message
            }
        }
    }

    /**
     * Finds a moment in the current feed or fetches the feed if missing.
     */
    fun loadMomentForUser(uid: String, onResult: (MomentDto?) -> Unit) {
        viewModelScope.launch {
            try {
                // A hit in the cached feed avoids a network call; the first moment with that uid
                // wins.
                val existing = _momentsFeed.value.find { it.uid == uid }
                if (existing != null) {
                    onResult(existing)
                    return@launch
                }

                // If not in current feed, refresh feed
                val feed = momentRepository.getMomentsFeed()
                // The fetched feed also replaces the shared feed; onResult gets null when the uid
                // is still absent.
                _momentsFeed.value = feed
                onResult(feed.find { it.uid == uid })

            } catch (e: Exception) {
                // To the caller, a network failure looks the same as a missing moment.
                onResult(null)
            }
        }
    }

    fun uploadMoment(context: Context, uri: Uri, caption: String?) {
        viewModelScope.launch {
            _isLoading.value = true
            _uploadSuccess.value = false
            try {
                // Validate before upload.
                momentRepository.canUpload()

                // Static image upload: process the image before sending it
                val file = MomentImageProcessor.processImageForMoment(context, uri)
                // Returning here still runs the finally block, so the loading flag is cleared.
                if (file == null) {
                    _error.value = "Failed to process image"
                    return@launch
                }
                val response = momentRepository.uploadPhotoMoment(file, caption)
                // Accept either a success flag or a non-blank id.
                if (response.success || response.id.isNotBlank()) {
                    _uploadSuccess.value = true
                    // loadMyMoment launches separately, so this upload does not wait for the
                    // refresh.
                    loadMyMoment() // Refresh
                } else {
                    _error.value = "Failed to upload moment"
                }
            } catch (e: UploadException) {
                // Must stay ahead of the generic catch, which would otherwise swallow
                // UploadException.
                handleUploadError(context, e)
            } catch (e: Exception) {
                _error.value = e.message ?: "Upload failed"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun uploadVideoMoment(context: Context, uri: Uri, startMs: Long, endMs: Long, caption: String?) {
        viewModelScope.launch {
            _isLoading.value = true
            _uploadSuccess.value = false
            // A timestamped name in the cache directory; the finally block deletes it whether the
            // upload succeeds, fails or is cancelled.
            val outputFile = File(context.cacheDir, "moment_video_${System.currentTimeMillis()}.mp4")
            try {
                // Validate before upload.
                momentRepository.canUpload()

                val trimmedFile = exportMomentVideo(context, uri, startMs, endMs, outputFile)
                // Integer division truncates, then the result is clamped: 2500 to 14900 ms gives
                // 12400 / 1000 = 12 s, a 500 ms clip gives 0 and becomes 1, and a 45000 ms clip
                // becomes 30.
                val durationSeconds = ((endMs - startMs) / 1000L).toInt().coerceIn(1, 30)

                val response = momentRepository.uploadVideoMoment(trimmedFile, durationSeconds, caption)
                if (response.success || response.id.isNotBlank()) {
                    _uploadSuccess.value = true
                    loadMyMoment()
                } else {
                    _error.value = "Failed to upload moment"
                }
            } catch (e: UploadException) {
                handleUploadError(context, e)
            } catch (e: Exception) {
                _error.value = e.message ?: "Upload failed"
            } finally {
                outputFile.delete()
                _isLoading.value = false
            }
        }
    }

    /**
     * Branches are checked in order and the first match wins, so any 400 counts as an invalid
     * duration whatever the text says. A 429 whose text contains MOMENT or ACTIVE gets the
     * active-moment message; any other 429 falls through to the storage limit.
     */
    private fun handleUploadError(context: Context, e: UploadException) {
        val errText = e.error.uppercase(Locale.US)
        when {
            e.code == 400 || errText.contains("INVALID_DURATION") -> {
                _error.value = context.getString(R.string.error_invalid_duration)
            }
            e.code == 413 || errText.contains("FILE_TOO_LARGE") -> {
                _error.value = context.getString(R.string.error_file_too_large)
            }
            e.code == 415 || errText.contains("UNSUPPORTED_TYPE") -> {
                _error.value = context.getString(R.string.error_unsupported_format)
            }
            e.code == 429 && (errText.contains("MOMENT") || errText.contains("ACTIVE")) -> {
                _error.value = context.getString(R.string.moments_active_moment_text)
            }
            e.code == 429 || errText.contains("STORAGE") -> {
                _error.value = context.getString(R.string.storage_limit_reached)
            }
            else -> {
                // Server error text is preferred, then the exception message, then a fixed
                // fallback.
                _error.value = e.error.ifBlank { e.message ?: "Upload failed" }
            }
        }
    }

    /**
     * Clips the source to startMs..endMs, scales it into a 540x960 frame and encodes it at a
     * target bitrate, retrying at lower bitrates when the file is too large. It returns the same
     * outputFile it was given.
     */
    private suspend fun exportMomentVideo(
        context: Context,
        sourceUri: Uri,
        startMs: Long,
        endMs: Long,
        outputFile: File
    ): File = withContext(Dispatchers.IO) {
        if (outputFile.exists()) outputFile.delete()

        // Re-encode at a lower bitrate until the file fits this size, at most 3 attempts
        val instagramLimitBytes = 6_500_000L
        // Across the three attempts the bitrate goes 1,600,000 to 1,200,000 to 900,000; the third
        // result is kept even if it is still over the limit.
        var targetBitrate = 1_600_000
        var attempt = 0

        while (true) {
            attempt += 1
            if (outputFile.exists()) outputFile.delete()

            val clippedMediaItem = MediaItem.Builder()
                .setUri(sourceUri)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(startMs)
                        .setEndPositionMs(endMs)
                        .build()
                )
                .build()

            // Scale-to-fit keeps the aspect ratio inside the 540x960 frame rather than cropping.
            val presentation = Presentation.createForWidthAndHeight(540, 960, Presentation.LAYOUT_SCALE_TO_FIT)
            // The first list holds audio processors and is left empty; only the video effect is
            // applied.
            val videoEffects = Effects(
                emptyList(),
                listOf(presentation)
            )
            val editedMediaItem = EditedMediaItem.Builder(clippedMediaItem)
                .setEffects(videoEffects)
                .build()

            val composition = Composition.Builder(EditedMediaItemSequence.Builder(listOf(editedMediaItem)).build())
                .build()

            val encoderFactory = DefaultEncoderFactory.Builder(context)
                .setRequestedVideoEncoderSettings(
                    VideoEncoderSettings.Builder()
                        .setBitrate(targetBitrate)
                        .build()
                )
                .build()

            val transformer = Transformer.Builder(context)
                .setEncoderFactory(encoderFactory)
                .build()

            // Bridges Transformer's listener callbacks to this coroutine.
            val deferred = CompletableDeferred<Unit>()

            try {
                // The listener is registered and the export started on the main thread, which is
                // also where cancel is called below.
                withContext(Dispatchers.Main) {
                    transformer.addListener(object : Transformer.Listener {
                        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                            deferred.complete(Unit)
                        }

                        override fun onError(
                            composition: Composition,
                            exportResult: ExportResult,
                            exportException: ExportException
                        ) {
                            deferred.completeExceptionally(exportException)
                        }
                    })

                    transformer.start(composition, outputFile.absolutePath)
                }

                // Suspends until onCompleted or onError. An ExportException is rethrown here and
                // reaches the generic catch in uploadVideoMoment.
                deferred.await()
            } catch (e: CancellationException) {
                // NonCancellable lets the switch to Main still run in a cancelled coroutine so the
                // encoder is stopped; the rethrow keeps cancellation propagating.
                withContext(NonCancellable + Dispatchers.Main) {
                    transformer.cancel()
                }
                throw e
            }

            // Stops once the file is at or under 6,500,000 bytes, or after the third attempt.
            if (outputFile.length() <= instagramLimitBytes || attempt >= 3) {
                break
            }

            // Each retry cuts the bitrate by a quarter, truncated to an Int.
            targetBitrate = (targetBitrate * 0.75).toInt()
        }

        outputFile
    }

    fun deleteMyMoment() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // A false result leaves myMoment as it is and sets no error.
                val success = momentRepository.deleteMoment()
                if(success) {
                    _myMoment.value = null
                }
            } catch(e: Exception) {
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun giftMoment(momentId: String, giftId: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                momentRepository.giftMoment(momentId, giftId)
                onResult(true, null)
            } catch (e: Exception) {
                onResult(false, e.message)
            }
        }
    }

    fun recordView(momentId: String) {
        viewModelScope.launch {
            try {
                // Failures to record a view are silently ignored.
                momentRepository.recordMomentView(momentId)
            } catch (_: Exception) { }
        }
    }

    fun loadViewers(momentId: String, onResult: (MomentViewersResponse) -> Unit) {
        viewModelScope.launch {
            try {
                val viewers = momentRepository.getMomentViewers(momentId)
                onResult(viewers)
            } catch (e: Exception) {
                // On failure the caller gets a default-constructed response, not an error.
                onResult(MomentViewersResponse())
            }
        }
    }
    
    fun clearError() {
        _error.value = null
    }
    
    fun clearUploadSuccess() {
        _uploadSuccess.value = false
    }
}
