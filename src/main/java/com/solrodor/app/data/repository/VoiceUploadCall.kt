/*
 * Sends an already built audio part through the repository's api and returns the decoded response;
 * VoiceUploadBlock runs it inside safeUpload.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.model.VoiceUploadResponse
import okhttp3.MultipartBody

/**
 * Эквивалент внутренней лямбды в [ChatRepository.uploadVoice].
 */
class VoiceUploadCall(
    private val repository: ChatRepository,
    private val part: MultipartBody.Part,
) {
    suspend operator fun invoke(): VoiceUploadResponse {
        return repository.api.uploadVoice(part)
    }
}
