/*
 * One catalog gift with its price, platform fee and receiver amount.
 */
package com.solrodor.app.data.models

data class GiftCatalogItem(
    val id: String,
    val name: String,
    val image: String,
    val price: Double,
    val platformFee: Double,
    val receiverAmount: Double
)
