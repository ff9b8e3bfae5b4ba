/*
 * Holds one ok flag, which is true when the caller omits it.
 */
package com.solrodor.app.data.models

data class CanUploadResponse(
    val ok: Boolean = true
)
