/*
 * Request body naming a sender and a recipient by uid; both default to null.
 */
package com.solrodor.app.data.models

data class MessageRequestBody(
    val fromUid: String? = null,
    val toUid: String? = null
)
