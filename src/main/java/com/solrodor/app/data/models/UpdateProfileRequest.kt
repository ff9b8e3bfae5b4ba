package com.solrodor.app.data.models

/**
 * Body of `POST /profile/update`; a null field is left unchanged.
 */
data class UpdateProfileRequest(
    val username: String? = null,
    val bio: String? = null,
    val gender: String? = null,
    val birthday: String? = null
)
