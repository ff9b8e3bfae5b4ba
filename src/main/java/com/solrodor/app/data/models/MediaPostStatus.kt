/*
 * Says whether a media post is allowed now, or else when it next is.
 */
package com.solrodor.app.data.models

data class MediaPostStatus(
    val canPost: Boolean,
    val nextAvailableAt: Long?,
    val storageFull: Boolean? = false
)
