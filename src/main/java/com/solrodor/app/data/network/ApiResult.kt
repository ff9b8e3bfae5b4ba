package com.solrodor.app.data.network

/**
 * Sealed wrapper for API responses.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Because T is declared out, a Failure typed as Nothing can stand in for any ApiResult<T>.
     */
    data class Failure(val message: String, val code: Int? = null) : ApiResult<Nothing>()
}
