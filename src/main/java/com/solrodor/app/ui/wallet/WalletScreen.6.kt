package com.solrodor.app.ui.wallet

import android.content.Context
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal

/**
 * Replaces whatever is on the clipboard with this text.
 */
private fun copyDepositText(clipboardManager: ClipboardManager, text: String) {
    clipboardManager.setText(AnnotatedString(text))
}

/**
 * Accepts a value only when it starts with "0x" and is exactly 42 characters long, e.g. "0x" plus
 * 40 characters; 41 or 43 fail. On rejection the typed address stays in state so it can be
 * corrected.
 */
private fun submitDepositAddress(
    onSubmit: (String) -> Unit,
    context: Context,
    address: MutableState<String>,
    error: MutableState<String?>,
) {
    // A valid address is "0x" followed by 40 hex digits.
    if (address.value.isNotBlank() && address.value.startsWith("0x") && address.value.length == 42) {
        // Clear any earlier message before submitting so a stale error doesn't stay on screen.
        error.value = null
        onSubmit(address.value)
    } else {
        error.value = context.getString(R.string.wallet_withdraw_error_invalid_address)
    }
}

private fun copySigningText(clipboardManager: ClipboardManager, text: String) {
    clipboardManager.setText(AnnotatedString(text))
}

private fun submitDepositSignature(
    onSubmit: (String, String) -> Unit,
    context: Context,
    signature: MutableState<String>,
    error: MutableState<String?>,
    address: MutableState<String>,
) {
    // Only the signature is checked here; the address is forwarded exactly as it stands in state.
    if (signature.value.isNotBlank()) {
        error.value = null
        onSubmit(address.value, signature.value)
    } else {
        error.value = context.getString(R.string.wallet_deposit_signature_label)
    }
}

private fun submitDepositTxHash(
    onSubmit: (String) -> Unit,
    context: Context,
    txHash: MutableState<String>,
    error: MutableState<String?>,
) {
    // Any non-blank value starting with "0x" passes; no length is enforced.
    if (txHash.value.isNotBlank() && txHash.value.startsWith("0x")) {
        error.value = null
        onSubmit(txHash.value)
    } else {
        error.value = context.getString(R.string.wallet_deposit_tx_hash_label)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WithdrawSheet(
    balance: Double,
    sheetState: SheetState,
    snackbarHostState: SnackbarHostState,
    isWithdrawing: Boolean,
    isSuccess: Boolean,
    onWithdraw: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Inputs are held here and passed down with change callbacks, so they survive recomposition
    // but reset once the sheet leaves composition.
    var amountText by remember { mutableStateOf("") }
    var destAddress by remember { mutableStateOf("") }
    var withdrawError by remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Gunmetal,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        WithdrawSheetContent(
            context = context,
            usdBalance = balance,
            snackbarHostState = snackbarHostState,
            isWithdrawing = isWithdrawing,
            isSuccess = isSuccess,
            onWithdraw = onWithdraw,
            destAddress = destAddress,
            onDestAddressChange = { destAddress = it },
            amountText = amountText,
            onAmountTextChange = { amountText = it },
            withdrawError = withdrawError,
            onWithdrawErrorChange = { withdrawError = it },
        )
    }
}
