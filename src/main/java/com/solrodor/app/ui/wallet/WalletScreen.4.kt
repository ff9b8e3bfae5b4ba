package com.solrodor.app.ui.wallet

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.ui.theme.gunmetal

/**
 * ModalBottomSheet and SheetState are experimental Material 3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DepositSheet(
    depositInit: DepositInitResponse?,
    depositChallenge: String?,
    sheetState: SheetState,
    snackbarHostState: SnackbarHostState,
    isVerifying: Boolean,
    isAddressVerified: Boolean,
    isSuccess: Boolean,
    onGetChallenge: (token: String) -> Unit,
    onVerifyAddress: (token: String, rippledSignature: String) -> Unit,
    onVerifyDeposit: (token: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // Sheet-local input values shared with the sheet content.
    val challengeField = remember { mutableStateOf("") }
    // Remembered values last only while DepositSheet stays in composition; once the caller stops
    // showing it, the next sheet starts from empty strings.
    val rippledSignatureField = remember { mutableStateOf("") }
    val txHashField = remember { mutableStateOf("") }
    // Starts null and resets the same way as the fields above.
    val copiedToken = remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = gunmetal,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Arguments are positional, so their order must match DepositSheetContent's parameters.
        // The three Booleans and the three MutableState<String> fields share types, so a swapped
        // pair would still compile.
        DepositSheetContent(
            snackbarHostState,
            depositInit,
            isAddressVerified,
            depositChallenge,
            onGetChallenge,
            context,
            isVerifying,
            onVerifyAddress,
            isSuccess,
            onVerifyDeposit,
            copiedToken,
            clipboard,
            rippledSignatureField,
            txHashField,
            challengeField,
        )
    }
}

private fun challengeFieldValue(challengeField: MutableState<String>): String = challengeField.value

private fun rippledSignatureFieldValue(rippledSignatureField: MutableState<String>): String = rippledSignatureField.value

private fun txHashFieldValue(txHashField: MutableState<String>): String = txHashField.value

private fun copiedTokenValue(copiedToken: MutableState<String?>): String? = copiedToken.value
