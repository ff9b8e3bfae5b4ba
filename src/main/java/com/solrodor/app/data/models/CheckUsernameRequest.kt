package com.solrodor.app.data.models

/**
 * Body of `POST /username/check`.
 */
data class CheckUsernameRequest(
    val username: String
)
