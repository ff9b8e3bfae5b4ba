package com.solrodor.app.data.network

import com.google.gson.Gson
import com.solrodor.app.data.models.ApiErrorBody
import com.solrodor.app.data.models.ParsedApiError
import retrofit2.Response

private val gson = Gson()

/**
 * Central parser that reads a Retrofit [Response]'s error body and turns it
 * into a structured [ParsedApiError].
 *
 * Handles these cases:
 *
 * 1. JSON body parsed as [ApiErrorBody] (reason, code, error, details and extra metadata)
 * 2. Body that is not valid JSON: the raw text becomes the reason
 * 3. Empty or blank body: falls back to the HTTP status message
 */
fun <T> parseApiError(response: Response<T>): ParsedApiError {
    val rawBody: String? = try {
        // The error body is read once and consumed here, so it cannot be read again later. A read
        // failure counts the same as an empty body.
        response.errorBody()?.string()
    } catch (_: Exception) {
        null
    }

    // If the status line has no reason text, this yields a message such as "Unknown error (503)".
    val fallbackMessage: String = when {
        response.message().isNotBlank() -> response.message()
        else -> "Unknown error (${response.code()})"
    }

    if (rawBody.isNullOrBlank()) {
        return ParsedApiError(
            code = null,
            fallbackMessage = fallbackMessage
        )
    }

    // Try to parse as structured JSON first.
    return try {
        // Input that is not a JSON object makes Gson throw here, and the catch then keeps the raw
        // text as the reason.
        val parsed: ApiErrorBody? = gson.fromJson(rawBody, ApiErrorBody::class.java)

        // The reason is chosen in this order: reason, code, error, details, and the raw body last,
        // so it is never null.
        val reason: String = parsed?.reason
            ?: parsed?.code
            ?: parsed?.error
            ?: parsed?.details
            ?: rawBody

        ParsedApiError(
            code = parsed?.code ?: parsed?.error,
            fallbackMessage = reason,
            details = buildMap {
                // A key is added only when its field is present, so metadata may be empty.
                parsed?.daysRemaining?.let { put("daysRemaining", it.toInt()) }
                parsed?.weeklyLimitUsdt?.let { put("weeklyLimitUsdt", it.toDouble()) }
                parsed?.remainingUsdt?.let { put("remainingUsdt", it.toDouble()) }
                parsed?.resetsAt?.let { put("resetsAt", it.toLong()) }
                parsed?.maxFriends?.let { put("maxFriends", it.toInt()) }
                parsed?.field?.let { put("field", it) }
                parsed?.minAge?.let { put("minAge", it.toInt()) }
            }
        )
    } catch (_: Exception) {
        // Not valid JSON — treat as plain text error.
        ParsedApiError(code = null, fallbackMessage = rawBody)
    }
}

/** The same parse, called on the response. */
@JvmName("parseResponseApiError")
fun <T> Response<T>.parseApiError(): ParsedApiError = parseApiError(this)
