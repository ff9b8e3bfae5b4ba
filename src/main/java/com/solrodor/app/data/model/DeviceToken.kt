/*
 * Same shape as the register request: a token, and a platform defaulting to "android".
 */
package com.solrodor.app.data.model

data class DeviceToken(
    val token: String,
    val platform: String = "android"
)
