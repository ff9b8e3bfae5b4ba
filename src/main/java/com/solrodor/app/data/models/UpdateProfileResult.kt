/*
 * Profile fields returned by an update, with avatarUrl defaulting to null when absent.
 */
package com.solrodor.app.data.models

data class UpdateProfileResult(
    val uid: String,
    val username: String,
    val bio: String,
    val gender: String,
    val birthday: String,
    val avatarUrl: String? = null
)
