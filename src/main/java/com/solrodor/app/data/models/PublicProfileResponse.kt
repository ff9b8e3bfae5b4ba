package com.solrodor.app.data.models

/**
 * Only uid is required. Defaults apply only to omitted arguments, so nullable fields defaulting to
 * "", 0 or an empty list can still be null. Null friendship and pending flags differ from false.
 */
data class PublicProfileResponse(
    val uid: String,
    val username: String? = "",
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val profilePictureNote: String? = null,
    val bio: String? = "",
    val age: Int? = null,
    val gender: String? = null,
    val friendsCount: Int? = 0,
    val giftsCount: Int = 0,
    val hasActiveMoment: Boolean = false,
    val posts: List<PostDto>? = emptyList(),
    /** Number of mutual friends */
    val mutualFriendsCount: Int? = 0,
    /** Mutual friend profiles */
    val mutualFriends: List<MutualFriendDto>? = emptyList(),
    /** Timestamp when the user joined */
    val joinedAt: Long? = null,
    val presence: UserPresence? = null,
    /** Whether the requesting user is already a friend of this user */
    val isFriend: Boolean? = null,
    /** Outgoing pending request from requesting user to this user */
    val isPendingOutgoing: Boolean? = null,
    /** Incoming pending request from this user to the requesting user */
    val isPendingIncoming: Boolean? = null,
    /** Medals of the user */
    val medals: List<MedalDto> = emptyList(),
    /** User's country */
    val country: String? = null
)
