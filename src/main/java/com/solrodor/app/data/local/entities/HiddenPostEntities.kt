/*
 * Maps hidden-post rows to and from FeedVisibility.LocalState, copying the same four fields one
 * for one.
 */
@file:JvmName("HiddenPostEntityKt")

package com.solrodor.app.data.local.entities

import com.solrodor.app.utils.FeedVisibility

fun HiddenPostEntity.toLocalState(): FeedVisibility.LocalState =
    FeedVisibility.LocalState(
        postId = postId,
        dwellMs = dwellMs,
        hideAt = hideAt,
        firstSeenAt = firstSeenAt
    )

/**
 * Passes firstSeenAt explicitly, so the entity's current-time default is not applied here.
 */
fun FeedVisibility.LocalState.toEntity(): HiddenPostEntity =
    HiddenPostEntity(
        postId = postId,
        dwellMs = dwellMs,
        hideAt = hideAt,
        firstSeenAt = firstSeenAt
    )
