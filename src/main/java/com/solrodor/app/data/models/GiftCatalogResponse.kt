/*
 * Wraps the list of catalog gifts in a single response object.
 */
package com.solrodor.app.data.models

data class GiftCatalogResponse(
    val gifts: List<GiftCatalogItem>
)
