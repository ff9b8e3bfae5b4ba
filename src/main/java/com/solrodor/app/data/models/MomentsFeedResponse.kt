/*
 * Wraps a list of moments that has no default, so it must be supplied.
 */
package com.solrodor.app.data.models

data class MomentsFeedResponse(
    val moments: List<MomentDto>
)
