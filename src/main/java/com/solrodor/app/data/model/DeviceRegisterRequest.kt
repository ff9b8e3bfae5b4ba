/*
 * Holds a device token, with platform defaulting to "android" when omitted.
 */
package com.solrodor.app.data.model

data class DeviceRegisterRequest(
    val token: String,
    val platform: String = "android"
)
