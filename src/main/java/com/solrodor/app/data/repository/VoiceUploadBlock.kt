/*
 * Uploads one audio file and turns the outcome into an ApiResult: invoke wraps the file in a
 * multipart part typed by the caller's mimeType, runs VoiceUploadCall inside safeUpload, and folds
 * the result into Success or Error.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.model.VoiceUploadResponse
import com.solrodor.app.data.network.UploadException
import com.solrodor.app.data.network.safeUpload
import com.solrodor.app.data.remote.ApiResult
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Тело [ChatRepository.uploadVoice].
 * `invoke` для оператора `()`.
 */
class VoiceUploadBlock(
    private val file: File,
    private val mimeType: String,
    private val repository: ChatRepository,
) {
    suspend operator fun invoke(): ApiResult<VoiceUploadResponse> {
        // A mimeType that is not a well-formed media type yields null, so the part is sent with no
        // content type.
        val mediaType = mimeType.toMediaTypeOrNull()
        val requestFile = file.asRequestBody(mediaType)
        // The part goes under the form field "audio".
        val part = MultipartBody.Part.createFormData("audio", file.name, requestFile)

        // An UploadException keeps its code, and an error text of "  " becomes "Voice upload
        // failed"; other failures use localizedMessage or that same fallback.
        return safeUpload { VoiceUploadCall(repository, part).invoke() }
            .fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { e ->
                    when (e) {
                        is UploadException -> ApiResult.Error(
                            e.error.ifBlank { "Voice upload failed" },
                            e.code,
                        )
                        else -> ApiResult.Error(e.localizedMessage ?: "Voice upload failed")
                    }
                },
            )
    }
}
