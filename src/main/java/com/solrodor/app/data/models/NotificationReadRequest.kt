/*
 * Carries an optional id and an optional all flag, both null by default.
 */
package com.solrodor.app.data.models

data class NotificationReadRequest(
    val id: String? = null,
    val all: Boolean? = null
)
