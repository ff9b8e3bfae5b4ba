/*
 * Holds ready-made composable lambdas for the wallet screen: the top bar title, list items, button
 * labels, bottom-sheet drag handles, field labels and copy icons. Each one is a val in a Kotlin
 * object, so it is created once and callers get the same lambda instance on every recomposition.
 * The receiver type shows which slot a lambda fits: LazyItemScope for lazy list items, RowScope
 * for Button content, and no receiver for plain slots such as labels and icons.
 */
package com.solrodor.app.ui.wallet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary

object WalletScreenSingletons {
    @JvmField
    val topBarTitle: @Composable () -> Unit = { MirrorTopBar(stringResource(R.string.wallet_title)) }

    /**
     * Centered, small tertiary text that goes above the list content; the 12dp top padding
     * separates it from the item before it.
     */
    @JvmField
    val depositWithdrawalHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.wallet_deposit_withdrawal_hint),
            color = TextTertiary,
            fontSize = 12.sp,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            modifier = Modifier.padding(top = 12.dp)
        )
    }

    @JvmField
    val depositButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.wallet_deposit), color = Color.White) }

    @JvmField
    val withdrawButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.wallet_withdraw), color = Color.White) }

    /**
     * Uses fillMaxWidth so TextAlign.Start pins the heading to the left edge of the list; the 32dp
     * top and 12dp bottom padding set it apart from the transaction rows.
     */
    @JvmField
    val latestTransactionsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.wallet_latest_transactions),
            modifier = Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 12.dp),
            color = MirrorPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 2.sp,
            textAlign = androidx.compose.ui.text.style.TextAlign.Start
        )
    }

    /**
     * The fixed 100dp height keeps a stable space in the list while the spinner shows, so the
     * layout does not collapse to the indicator's own size.
     */
    @JvmField
    val loadingIndicatorBox: @Composable LazyItemScope.() -> Unit = { Box(modifier = Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MirrorPrimary) } }

    /**
     * Empty-state item shown in place of transaction rows, with the message centered both in the
     * box and across its own lines.
     */
    @JvmField
    val noTransactionsBox: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.wallet_no_transactions),
                color = TextSecondary,
                fontSize = 14.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }

    /**
     * The handle is white at 30% alpha, so it stays visible but faint on the sheet's background.
     */
    @JvmField
    val depositSheetDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = Color.White.copy(alpha = 0.3f)) }

    @JvmField
    val copyIconContent: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, contentDescription = "Copy", tint = MirrorPrimary) }

    @JvmField
    val depositSenderAddressLabel: @Composable () -> Unit = { Text(stringResource(R.string.wallet_deposit_sender_address_label), color = TextSecondary) }

    @JvmField
    val depositGetChallengeText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.wallet_deposit_get_challenge), color = Color.White) }

    /**
     * Same icon and tint as copyIconContent but fixed at 16dp instead of the Icon default size,
     * for use in tighter rows.
     */
    @JvmField
    val copyIconSmall: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, contentDescription = "Copy", tint = MirrorPrimary, modifier = Modifier.size(16.dp)) }

    @JvmField
    val depositSignatureLabel: @Composable () -> Unit = { Text(stringResource(R.string.wallet_deposit_signature_label), color = TextSecondary) }

    /**
     * RowScope content: the icon, an 8dp gap and the bold text sit side by side inside the
     * caller's Row or Button. The icon has a null contentDescription, so accessibility services
     * announce only the text.
     */
    @JvmField
    val addressVerifiedRow: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.wallet_deposit_address_verified), fontWeight = FontWeight.Bold)
    }

    @JvmField
    val txHashLabel: @Composable () -> Unit = { Text(stringResource(R.string.wallet_deposit_tx_hash_label), color = TextSecondary) }

    /**
     * Looks the same as depositSheetDragHandle but is a separate instance for the withdraw sheet.
     */
    @JvmField
    val withdrawSheetDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = Color.White.copy(alpha = 0.3f)) }

    @JvmField
    val withdrawRecipientLabel: @Composable () -> Unit = { Text(stringResource(R.string.wallet_withdraw_recipient_label), color = TextSecondary) }

    @JvmField
    val withdrawAmountLabel: @Composable () -> Unit = { Text(stringResource(R.string.wallet_withdraw_amount_label), color = TextSecondary) }
}
