package com.solrodor.app.data.models

/**
 * Reply of `POST /profile/update`; profile holds the stored values after the update.
 */
data class UpdateProfileResponse(
    val success: Boolean,
    val profile: UpdateProfileResult? = null
)
