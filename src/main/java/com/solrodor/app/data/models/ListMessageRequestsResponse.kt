/*
 * Wraps a list of IncomingMessageRequest entries in one requests field.
 */
package com.solrodor.app.data.models

data class ListMessageRequestsResponse(
    val requests: List<IncomingMessageRequest>,
)
