package com.solrodor.app.ui.wallet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.solrodor.app.data.models.WalletTransaction
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.viewmodel.wallet.WalletViewModel
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

// Pull-to-refresh indicator: loading dots shown while pulling or refreshing
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.RefreshIndicator(refreshState: PullToRefreshState, refreshing: State<Boolean>) {
    Box(
        modifier = Modifier.align(Alignment.TopCenter).height(40.dp),
        contentAlignment = Alignment.Center
    ) {
        // The indicator stays hidden at rest and appears as soon as a pull begins.
        if (refreshing.value || refreshState.distanceFraction > 0f) {
            LoadingDotsLine(
                Modifier.graphicsLayer {
                    // Fades and scales the dots in with the pull; full size while refreshing
                    if (!refreshing.value) {
                        // Clamped because distanceFraction can exceed 1 past the refresh
                        // threshold.
                        alpha = refreshState.distanceFraction.coerceIn(0f, 1f)
                        // The scale is floored at half size so the dots are readable early in the
                        // pull; at a fraction of 0.2, alpha is 0.2 and scale 0.5.
                        scaleX = refreshState.distanceFraction.coerceIn(0.5f, 1f)
                        scaleY = scaleX
                    }
                },
                mirrorPrimary
            )
        }
    }
}

// Moves the content down with the pull, at most by the indicator's height
@OptIn(ExperimentalMaterial3Api::class)
private fun GraphicsLayerScope.applyRefreshOffset(refreshState: PullToRefreshState, refreshing: State<Boolean>) {
    // 40dp matches the indicator box height, so the content clears the dots; distanceFraction can
    // pass 1 when overpulled, e.g. 1.5 × 40dp = 60dp, capped to 40dp.
    translationY = if (refreshing.value) {
        40.dp.toPx()
    } else {
        (refreshState.distanceFraction * 40.dp.toPx()).coerceAtMost(40.dp.toPx())
    }
}

/**
 * The local flag and both view-model success flags are cleared together.
 */
private fun dismissDepositSuccess(viewModel: WalletViewModel, showDepositSuccess: MutableState<Boolean>) {
    showDepositSuccess.value = false
    viewModel.addressVerificationSuccess.value = false
    viewModel.depositVerificationSuccess.value = false
}

private fun dismissWithdrawalSuccess(viewModel: WalletViewModel, showWithdrawalSuccess: MutableState<Boolean>) {
    showWithdrawalSuccess.value = false
    viewModel.withdrawalSuccess.value = false
}

@Composable
fun TransactionItem(tx: WalletTransaction) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = shapes.medium,
        colors = CardDefaults.cardColors(containerColor = gunmetal)
    ) {
        TransactionItemContent(tx)
    }
}
