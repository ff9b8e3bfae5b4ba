/*
 * Wraps the injected ApiService to post, read, delete, gift and view a user's short-lived moment
 * posts, turning each HTTP response into a plain value or an exception. Photo and video uploads
 * build multipart bodies on the IO dispatcher and pass the call through safeUpload, whose result
 * getOrThrow turns into a return value or a thrown error. The read calls, the view call and the
 * viewer call fall back to null, an empty value or false instead of throwing. The class keeps no
 * state besides the service.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.MomentUploadResponse
import com.solrodor.app.data.models.MomentViewersResponse
import com.solrodor.app.data.models.SendGiftResponse
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.UploadException
import com.solrodor.app.data.network.safeUpload
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Singleton
class MomentRepository @Inject constructor(private val apiService: ApiService) {

    suspend fun canUpload(): Boolean {
        val response = apiService.canUploadMoment()
        // The only path that returns ends in true, so callers learn of a refusal from the
        // UploadException, which carries the HTTP code.
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string() ?: ""
            // runCatching covers a body that is not JSON, such as an empty one, and optString
            // gives an empty string when "error" is absent, so the message is never null.
            val msg = runCatching { JSONObject(body).optString("error") }.getOrDefault("")
            throw UploadException(response.code(), msg)
        }
        return true
    }

    suspend fun uploadPhotoMoment(file: File, caption: String?): MomentUploadResponse =
        withContext(Dispatchers.IO) {
            val photoBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val photoPart = MultipartBody.Part.createFormData("photo", file.name, photoBody)

            // A null or whitespace-only caption, such as "  ", sends no caption part at all.
            val captionBody = caption?.takeIf { it.isNotBlank() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

            safeUpload {
                apiService.uploadMoment(
                    photo = photoPart,
                    video = null,
                    durationSec = null,
                    caption = captionBody
                )
            }.getOrThrow()
        }

    suspend fun uploadVideoMoment(file: File, durationSec: Int, caption: String?): MomentUploadResponse =
        withContext(Dispatchers.IO) {
            val videoBody = file.asRequestBody("video/mp4".toMediaTypeOrNull())
            // The part is always named moment.mp4 whatever the local file is called, unlike the
            // photo path, which keeps file.name.
            val videoPart = MultipartBody.Part.createFormData("video", "moment.mp4", videoBody)

            // The duration goes as a text form field, so 15 is sent as "15".
            val durationBody = durationSec.toString().toRequestBody("text/plain".toMediaTypeOrNull())

            val captionBody = caption?.takeIf { it.isNotBlank() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

            safeUpload {
                apiService.uploadMoment(
                    photo = null,
                    video = videoPart,
                    durationSec = durationBody,
                    caption = captionBody
                )
            }.getOrThrow()
        }

    /**
     * Every file sent here takes the photo path and is labelled image/jpeg.
     */
    suspend fun uploadMoment(file: File, caption: String?): MomentUploadResponse =
        uploadPhotoMoment(file, caption)

    suspend fun getMyMoment(): MomentDto? {
        val response = apiService.getMyMoment()
        // Null stands for both a failed request and a response with no moment.
        return if (response.isSuccessful) {
            response.body()?.moment
        } else {
            null
        }
    }

    suspend fun getMomentsFeed(): List<MomentDto> {
        val response = apiService.getMomentsFeed()
        return if (response.isSuccessful) {
            response.body()?.moments ?: emptyList()
        } else {
            emptyList()
        }
    }

    suspend fun deleteMoment(): Boolean {
        val response = apiService.deleteMyMoment()
        return response.isSuccessful
    }

    suspend fun giftMoment(momentId: String, giftId: String): SendGiftResponse {
        // The gift id is sent under the key "type".
        val response = apiService.giftMoment(momentId, mapOf("type" to giftId))
        // The raw error body becomes the exception message, with a fixed fallback when there is no
        // body.
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string() ?: "Gifting failed")
        return response.body() ?: throw Exception("Empty gift response")
    }

    suspend fun recordMomentView(momentId: String): Boolean {
        return try {
            val response = apiService.recordMomentView(momentId)
            response.isSuccessful
        } catch (_: Exception) {
            false
        }
    }

    suspend fun getMomentViewers(momentId: String): MomentViewersResponse {
        return try {
            val response = apiService.getMomentViewers(momentId)
            if (response.isSuccessful) {
                response.body() ?: MomentViewersResponse()
            } else {
                MomentViewersResponse()
            }
        } catch (_: Exception) {
            MomentViewersResponse()
        }
    }
}
