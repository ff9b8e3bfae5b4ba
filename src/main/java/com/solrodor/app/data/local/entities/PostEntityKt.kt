/*
 * Converts posts both ways between the network model and the flat stored record, so a post that
 * goes in and back out returns a null timestamp as 0.
 */
@file:JvmName("PostEntityKt")

package com.solrodor.app.data.local.entities

import com.solrodor.app.data.models.PostDto

/**
 * A missing timestamp becomes 0L, and the nested reaction counts are spread into the heart,
 * inspiring and epic fields.
 */
fun PostDto.toEntity() = PostEntity(
    id = id,
    uid = uid,
    username = username,
    avatarUrl = avatarUrl,
    googleProfilePictureUrl = googleProfilePictureUrl,
    text = text,
    timestamp = timestamp ?: 0L,
    giftsCount = giftsCount,
    isGifted = isGifted,
    photoUrl = photoUrl,
    mediaType = mediaType,
    mediaUrl = mediaUrl,
    videoUrl = videoUrl,
    posterUrl = posterUrl,
    expiresAt = expiresAt,
    heartCount = reactionCounts.heart,
    inspiringCount = reactionCounts.inspiring,
    epicCount = reactionCounts.epic,
    myReaction = myReaction,
    country = country,
)

/**
 * Passes the three counts to ReactionCounts by position in heart, inspiring, epic order, so that
 * constructor's parameter order must stay the same.
 */
fun PostEntity.toDto() = PostDto(
    id = id,
    uid = uid,
    username = username,
    avatarUrl = avatarUrl,
    googleProfilePictureUrl = googleProfilePictureUrl,
    text = text,
    timestamp = timestamp,
    giftsCount = giftsCount,
    isGifted = isGifted,
    photoUrl = photoUrl,
    mediaType = mediaType,
    mediaUrl = mediaUrl,
    videoUrl = videoUrl,
    posterUrl = posterUrl,
    expiresAt = expiresAt,
    reactionCounts = PostDto.ReactionCounts(heartCount, inspiringCount, epicCount),
    myReaction = myReaction,
    country = country,
)
