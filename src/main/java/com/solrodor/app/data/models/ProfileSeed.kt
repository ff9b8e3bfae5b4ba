/*
 * Minimal profile data needing only uid; relationship defaults to UNKNOWN and the other fields to
 * null.
 */
package com.solrodor.app.data.models

data class ProfileSeed(
    val uid: String,
    val username: String? = null,
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val relationship: Relationship = Relationship.UNKNOWN
)
