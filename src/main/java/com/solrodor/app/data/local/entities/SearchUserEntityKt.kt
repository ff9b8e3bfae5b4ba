/*
 * Copies search-user fields one to one between the network DTO and the Room row.
 */
@file:JvmName("SearchUserEntityKt")

package com.solrodor.app.data.local.entities

import com.solrodor.app.data.models.SearchUserDto

/**
 * searchTimestamp is left at its default, so each conversion stamps the current time, and a null
 * DTO bio stays null.
 */
fun SearchUserDto.toEntity(): SearchUserEntity {
    return SearchUserEntity(
        uid = this.uid,
        username = this.username,
        avatarUrl = this.avatarUrl,
        googleProfilePictureUrl = this.googleProfilePictureUrl,
        bio = this.bio,
        gender = this.gender,
        birthday = this.birthday
    )
}

/**
 * searchTimestamp is dropped on the way back.
 */
fun SearchUserEntity.toDto(): SearchUserDto {
    return SearchUserDto(
        uid = this.uid,
        username = this.username,
        avatarUrl = this.avatarUrl,
        googleProfilePictureUrl = this.googleProfilePictureUrl,
        bio = this.bio,
        gender = this.gender,
        birthday = this.birthday
    )
}
