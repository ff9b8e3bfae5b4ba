/*
 * Wraps a single target uid and has no other fields.
 */
package com.solrodor.app.data.models

data class RemoveFriendRequest(
    val targetUid: String
)
