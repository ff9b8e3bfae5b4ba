/*
 * Sends an already built multipart part through the repository's api and returns the decoded
 * response; PhotoUploadBlock runs it inside safeUpload.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.model.PhotoUploadResponse
import okhttp3.MultipartBody

/**
 * Эквивалент внутренней лямбды в [ChatRepository.uploadPhoto].
 */
class PhotoUploadCall(
    private val repository: ChatRepository,
    private val part: MultipartBody.Part,
) {
    suspend operator fun invoke(): PhotoUploadResponse {
        return repository.api.uploadPhoto(part)
    }
}
