/*
 * Pairs a required uid with an optional username and picture URL.
 */
package com.solrodor.app.data.models

data class MutualFriendDto(
    val uid: String,
    val username: String?,
    val googleProfilePictureUrl: String?
)
