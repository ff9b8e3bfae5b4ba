/*
 * Holds a nullable code, a required fallback message and details that default to an empty map.
 */
package com.solrodor.app.data.models

data class ParsedApiError(
    val code: String?,
    val fallbackMessage: String,
    val details: Map<String, Any> = emptyMap()
)
