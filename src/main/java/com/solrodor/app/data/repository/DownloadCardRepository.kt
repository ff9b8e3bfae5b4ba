/*
 * Keeps the last known download-card status in a state flow and wraps the card and media API calls
 * around it. getStatus fetches the status and publishes it. activateCard publishes a status built
 * from the activation reply, then refreshes the wallet. If the card is already active, it fetches
 * the real status and returns a made-up success. downloadPostMediaToFile streams media to a file
 * and turns refusals into typed exceptions, refreshing the status first on a 403.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.DownloadCardActivateResponse
import com.solrodor.app.data.models.DownloadCardStatusResponse
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.parseApiError
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class DownloadCardRepository @Inject constructor(
    private val api: ApiService,
    private val walletRepository: WalletRepository
) {
    /**
     * Holds null until the first successful getStatus or activation, and again after clearData.
     */
    private val _status = MutableStateFlow<DownloadCardStatusResponse?>(null)
    val status: StateFlow<DownloadCardStatusResponse?> = _status.asStateFlow()

    fun clearData() {
        _status.value = null
    }

    suspend fun getStatus(): DownloadCardStatusResponse {
        val resp = api.getDownloadCardStatus()
        if (!resp.isSuccessful || resp.body() == null) {
            throw ApiException(resp.parseApiError())
        }
        // Each successful fetch replaces the cached status before it is returned.
        return resp.body()!!.also { _status.value = it }
    }

    suspend fun activateCard(): DownloadCardActivateResponse {
        val resp = api.activateDownloadCard()
        if (resp.isSuccessful) {
            val body = resp.body()!!
            // Builds the status from the activation reply, so observers update without a second
            // request.
            _status.value = DownloadCardStatusResponse(
                active = body.active,
                expiresAt = body.expiresAt,
                activatedAt = body.activatedAt,
                priceUsdt = body.priceUsdt
            )
            // Refresh wallet info; a failure here never fails the activation.
            runCatching { walletRepository.getWalletInfo() }
            return body
        }

        // The error body can be read once: it is parsed here, and the same result is thrown below. A
        // missing or non-JSON error body gives an empty code, so only the 409 check can match.
        val error = resp.parseApiError()
        val errorCode = error.code.orEmpty()
        // A 409 or that error code counts as success. If the follow-up getStatus fails, its
        // ApiException escapes instead of the made-up response.
        if (resp.code() == 409 || errorCode.equals("ALREADY_ACTIVE", ignoreCase = true)) {
            getStatus()
            return DownloadCardActivateResponse(active = true, alreadyActive = true)
        }

        throw ApiException(error)
    }

    /**
     * Returns the byte count from copyTo. FileOutputStream creates or truncates outputFile, so a
     * failed copy can leave a partial file.
     */
    suspend fun downloadPostMediaToFile(postId: String, outputFile: File): Long = withContext(Dispatchers.IO) {
        val resp = api.downloadPostMedia(postId)
        if (resp.isSuccessful) {
            val body = resp.body() ?: throw Exception("Empty download response")
            body.byteStream().use { input ->
                FileOutputStream(outputFile).use { output ->
                    return@withContext input.copyTo(output)
                }
            }
        }

        // Only non-success responses reach here, because the success branch returns or throws.
        when (resp.code()) {
            403 -> {
                // Refresh the cached status before signalling that a download card is required.
                getStatus()
                throw DownloadCardRequiredException()
            }
            404 -> throw MediaNotFoundException()
            else -> throw ApiException(resp.parseApiError())
        }
    }
}
