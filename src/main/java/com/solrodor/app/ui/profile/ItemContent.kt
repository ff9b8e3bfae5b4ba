/*
 * Renders the profile post at a list index through PostItem as the viewer's own post, with its
 * menu shown; delete goes to the view model and edit stores the post in editingPost.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.ui.home.PostItem
import com.solrodor.app.viewmodel.ProfileViewModel

internal class ItemContent(
    private val items: List<PostDto>,
    private val data: ProfileResponse,
    private val viewModel: ProfileViewModel,
    private val editingPost: MutableState<PostDto?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The index must be within items, or this lookup throws.
        val post = items[i]
        PostItem(
            post = post,
            isOwnPost = true,
            onLikeClick = remember { { _, _ -> } },
            onDeleteClick = remember(viewModel, post) { { viewModel.deletePost(post.id) } },
            onOpenProfileClick = remember { { _ -> } },
            visibilityIcon = Icons.Default.Public,
            profileUsername = data.username ?: "",
            profileAvatar = data.avatarUrl,
            showMenu = true,
            onEditClick = remember(post) { { editingPost.value = post } },
        )
    }
}
