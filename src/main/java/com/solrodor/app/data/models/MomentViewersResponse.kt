/*
 * A viewer count plus a nullable viewer list, defaulting to zero and empty.
 */
package com.solrodor.app.data.models

data class MomentViewersResponse(
    val viewsCount: Int = 0,
    val viewers: List<MomentViewerDto>? = emptyList(),
)
