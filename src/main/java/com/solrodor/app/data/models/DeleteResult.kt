/*
 * Closed set of three delete outcomes, where only ApiError carries data, a message string.
 */
package com.solrodor.app.data.models

sealed class DeleteResult {
    object Success : DeleteResult()
    data class ApiError(val message: String) : DeleteResult()
    object NetworkError : DeleteResult()
}
