/*
 * Describes one summarized gift by id, name, optional image and count.
 */
package com.solrodor.app.data.models

data class GiftSummaryItem(
    val giftId: String,
    val name: String,
    val image: String?,
    val count: Int,
)
