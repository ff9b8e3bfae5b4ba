/*
 * Identifies a requesting user by uid and username; the other profile fields are optional and
 * default to null.
 */
package com.solrodor.app.data.models

data class IncomingMessageRequest(
    val uid: String,
    val username: String,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
)
