/*
 * Runs one suspending API call and returns its value as Success, or turns HTTP, network and other
 * exceptions into an Error, while letting cancellation propagate.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.network.parseApiError
import com.solrodor.app.data.remote.ApiResult
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * From ChatRepository.safeApiCall: Success/HttpError/Network/Unknown wrapping of one API call.
 */
internal class SafeApiCall(
    private val call: suspend () -> Any?,
) {
    suspend fun run(): ApiResult<Any?> {
        return try {
            ApiResult.Success(call())
        } catch (e: HttpException) {
            val response = e.response()
            if (response != null) {
                // With a response present, the parsed body supplies the message and details, and
                // the response supplies the status code.
                val parsed = parseApiError(response)
                ApiResult.Error(parsed.fallbackMessage, response.code(), parsed)
            } else {
                ApiResult.Error(e.message() ?: "Server error", e.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Network error — check your connection")
        } catch (e: CancellationException) {
            // Rethrown so cancellation stays cancellation; it must come before the Exception
            // catch, which would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            ApiResult.Error(e.localizedMessage ?: "Unknown error")
        }
    }
}
