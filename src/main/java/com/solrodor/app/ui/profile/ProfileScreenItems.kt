/*
 * Small building blocks for the owner's profile list: tinted notification and settings icons, two
 * lazy-list rows taken from ComposableSingletons, and a post row wired to ProfileViewModel. Each
 * wrapper passes its arguments straight to a shared component.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.solrodor.app.R
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.ui.home.PostItem
import com.solrodor.app.viewmodel.ProfileViewModel

@Composable
fun ProfileNotificationIcon(tint: Color) {
    Icon(Icons.Default.Notifications, contentDescription = stringResource(R.string.profile_notifications), tint = tint)
}

@Composable
fun ProfileSettingsIcon(tint: Color) {
    Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.profile_settings), modifier = Modifier.size(20.dp), tint = tint)
}

/**
 * The LazyItemScope receiver is passed on as this, so the prebuilt lambda composes in the caller's
 * item scope.
 */
@Composable
fun LazyItemScope.ProfilePostsHeader() = ComposableSingletons.ProfileScreenSingletons.myPostsHeader(this)

@Composable
fun LazyItemScope.ProfileEmptyPosts() = ComposableSingletons.ProfileScreenSingletons.noPostsBox(this)

/** One of the owner's posts, with the edit/delete menu; editing goes through [onPostEdit]. */
@Composable
fun ProfilePostItem(post: PostDto, profile: ProfileResponse, model: ProfileViewModel, onPostEdit: (PostDto) -> Unit) {
    // Every post here is treated as the owner's, so the menu is shown and the Public icon is set
    // for each one. A missing username shows as empty text, and delete calls deletePost with the
    // post's id.
    PostItem(
        post = post,
        isOwnPost = true,
        onDeleteClick = { model.deletePost(post.id) },
        visibilityIcon = Icons.Default.Public,
        profileUsername = profile.username ?: "",
        profileAvatar = profile.avatarUrl,
        showMenu = true,
        onEditClick = { onPostEdit(post) },
    )
}
