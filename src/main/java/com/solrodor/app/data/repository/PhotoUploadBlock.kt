/*
 * Uploads one image file and turns the outcome into an ApiResult: invoke wraps the file in a
 * multipart part, runs PhotoUploadCall inside safeUpload, and folds the result into Success or
 * Error.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.model.PhotoUploadResponse
import com.solrodor.app.data.network.UploadException
import com.solrodor.app.data.network.safeUpload
import com.solrodor.app.data.remote.ApiResult
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Тело [ChatRepository.uploadPhoto].
 * `invoke` для оператора `()`.
 */
class PhotoUploadBlock(
    private val file: File,
    private val repository: ChatRepository,
) {
    suspend operator fun invoke(): ApiResult<PhotoUploadResponse> {
        // The file is always labelled as JPEG, whatever its real contents.
        val mediaType = "image/jpeg".toMediaTypeOrNull()
        val requestFile = file.asRequestBody(mediaType)
        // The part goes under the form field "photo", with the file's own name as its filename.
        val part = MultipartBody.Part.createFormData("photo", file.name, requestFile)

        // An UploadException keeps its code, and a blank error text falls back to "Photo upload
        // failed"; other failures carry only their message.
        return safeUpload { PhotoUploadCall(repository, part).invoke() }
            .fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { e ->
                    when (e) {
                        is UploadException -> ApiResult.Error(
                            e.error.ifBlank { "Photo upload failed" },
                            e.code,
                        )
                        else -> ApiResult.Error(e.localizedMessage ?: "Photo upload failed")
                    }
                },
            )
    }
}
