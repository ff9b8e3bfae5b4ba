package com.solrodor.app.data.model

/**
 * State of a message request as the server reports it in a "request_status" frame.
 */
enum class FirestoreStatus {
    PENDING,
    PAYMENT_PENDING,
    ACCEPTED,
    REJECTED
}
