/*
 * Auth response carrying tokens, session, device and user IDs; the new-user flag combines two
 * optional JSON keys.
 */
package com.solrodor.app.data.models

import com.google.gson.annotations.SerializedName

data class AuthHonoResponse(
    val token: String,
    val refreshToken: String,
    val sessionId: String,
    val deviceId: String,
    val uid: String,
    @SerializedName("isNewUser")
    private val _isNewUser: Boolean? = null,
    @SerializedName("isNewAccount")
    private val _isNewAccount: Boolean? = null,
    val googleProfilePictureUrl: String? = null,
    val profilePictureNote: String? = null
) {
    /**
     * True when either JSON key isNewAccount or isNewUser is true; if a key is missing or false,
     * it counts as false.
     */
    val isNewUser: Boolean get() = _isNewAccount == true || _isNewUser == true
    val isNewAccount: Boolean get() = isNewUser
}
