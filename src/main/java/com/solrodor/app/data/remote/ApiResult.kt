/*
 * Models an API call outcome as either successful data or an error.
 */
package com.solrodor.app.data.remote

import com.solrodor.app.data.models.ParsedApiError

/**
 * Generic wrapper for API call results.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Extends ApiResult<Nothing>, so with the out variance on T one Error value fits any ApiResult
     * type.
     */
    data class Error(
        val message: String,
        val code: Int? = null,
        val apiError: ParsedApiError? = null,
        val cause: Throwable? = null
    ) : ApiResult<Nothing>()
}
