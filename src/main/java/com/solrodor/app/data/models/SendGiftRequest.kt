/*
 * Carries a recipient uid and a gift type string, both required.
 */
package com.solrodor.app.data.models

data class SendGiftRequest(
    val toUid: String,
    val type: String
)
