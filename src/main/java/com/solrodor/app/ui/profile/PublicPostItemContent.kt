/*
 * Renders the post at index in a public profile list through the shared post item, passing
 * ownership and balance from the given states and routing gift taps to the profile view model.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.ui.home.PostItem
import com.solrodor.app.viewmodel.PublicProfileViewModel
import com.solrodor.app.viewmodel.wallet.WalletViewModel

@Composable
internal fun LazyItemScope.PublicPostItemContent(
    index: Int,
    posts: List<PostDto>,
    data: PublicProfileResponse,
    viewModel: PublicProfileViewModel,
    walletViewModel: WalletViewModel,
    isCurrentUser: State<Boolean>,
    walletBalance: State<Double>,
) {
    val post = posts[index]
    // Reading the isCurrentUser and walletBalance values here makes this item recompose whenever
    // either state changes.
    PostItem(
        post = post,
        isOwnPost = isCurrentUser.value,
        onGiftClick = { giftType, callback ->
            viewModel.giftPost(post.id, giftType) { success ->
                if (success) {
                    // The caller's callback runs only after a successful gift, and the wallet then
                    // reloads so the balance is refreshed; a failed gift leaves both untouched.
                    callback()
                    walletViewModel.loadWallet()
                }
            }
        },
        onLikeClick = { _, _ -> },
        onSeeViewersClick = { },
        walletBalance = walletBalance.value,
        visibilityIcon = Icons.Default.Public,
        profileUsername = data.username ?: "",
        profileAvatar = data.avatarUrl,
        isPro = false
    )
}
