/*
 * Holds optional limit details for the username and gender profile fields.
 */
package com.solrodor.app.data.models

data class ProfileLimits(
    val username: LimitInfo? = null,
    val gender: LimitInfo? = null,
)
