/*
 * Reports a success flag and an optional marked count that defaults to null.
 */
package com.solrodor.app.data.models

data class MarkPostsSeenResponse(
    val success: Boolean,
    val marked: Int? = null,
)
