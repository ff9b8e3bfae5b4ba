/*
 * Holds one user search result; only uid and username are required, and bio defaults to an empty
 * string, not null.
 */
package com.solrodor.app.data.models

data class SearchUserDto(
    val uid: String,
    val username: String,
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val hasActiveMoment: Boolean = false,
    val bio: String? = "",
    val gender: String? = null,
    val birthday: String? = null
)
