/*
 * Runs an upload block and returns a Result. HTTP errors become an UploadException carrying the
 * status and the server's "error" field, cancellation is rethrown so coroutines still stop, and
 * any other exception becomes a plain failure.
 */
package com.solrodor.app.data.network

import org.json.JSONObject
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> safeUpload(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (e: HttpException) {
        val errorJson = try {
            val responseBody = e.response()?.errorBody()?.string()
            // A missing body makes JSONObject("") throw, and that exception is caught below. A
            // missing body, a body that isn't JSON and JSON without an "error" field all yield an
            // empty string.
            val json = JSONObject(responseBody ?: "")
            json.optString("error")
        } catch (ex: Exception) { "" }
        Result.failure(UploadException(e.code(), errorJson))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
