package com.solrodor.app.ui.wallet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.solrodor.app.R
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.viewmodel.wallet.WalletViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    viewModel: WalletViewModel,
    onNavigate: (MirrorNavDestination) -> Unit
) {
    val walletInfoState by viewModel.walletInfoState.collectAsState()
    val balanceUSDT by viewModel.balanceUSDTFlow.collectAsState()
    val walletInfo by viewModel.walletInfo.observeAsState()
    val transactions by viewModel.transactions.observeAsState(emptyList())
    val depositInit by viewModel.depositInit.observeAsState()
    val isLoading by viewModel.loading.observeAsState(false)
    val isVerifying by viewModel.isVerifying.observeAsState(false)
    val isWithdrawing by viewModel.isWithdrawing.observeAsState(false)
    val isRefreshing by viewModel.isRefreshing.observeAsState(false)
    val errorMessage by viewModel.error.observeAsState()
    val addressVerificationSuccess by viewModel.addressVerificationSuccess.observeAsState(false)
    val depositVerificationSuccess by viewModel.depositVerificationSuccess.observeAsState(false)
    val withdrawalSuccess by viewModel.withdrawalSuccess.observeAsState(false)
    val context = androidx.compose.ui.platform.LocalContext.current

    var showDeposit by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }
    // Both sheets skip the half-open state, so they always open at full height.
    val depositSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val withdrawSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // One host is shared by the screen and both sheets, so success and error messages queue in one
    // place.
    val snackbarHostState = remember { SnackbarHostState() }

    // Deposit auto-close on success
    LaunchedEffect(depositVerificationSuccess) {
        if (depositVerificationSuccess) {
            // The 500 ms pause comes first, then the snackbar. showSnackbar suspends until the
            // snackbar is dismissed, so the sheet closes about 1 s after the message goes away.
            kotlinx.coroutines.delay(500)
            snackbarHostState.showSnackbar(context.getString(R.string.wallet_deposit_success_snackbar))
            kotlinx.coroutines.delay(1000)
            showDeposit = false
            // The flag is reset so that the next success changes the key again and restarts this
            // effect. If it stayed true, a second success would show nothing.
            viewModel.depositVerificationSuccess.value = false
        }
    }

    // Withdraw auto-close on success
    LaunchedEffect(withdrawalSuccess) {
        if (withdrawalSuccess) {
            kotlinx.coroutines.delay(500)
            snackbarHostState.showSnackbar(context.getString(R.string.wallet_withdraw_success_snackbar))
            kotlinx.coroutines.delay(1000)
            showWithdraw = false
            // The same reset as for deposits is needed, or a later withdrawal success would not
            // show.
            viewModel.withdrawalSuccess.value = false
        }
    }

    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            // The !! is needed because a delegated property cannot be smart-cast after the null
            // check.
            snackbarHostState.showSnackbar(errorMessage!!)
            // Clearing the error lets the same message show again later. The restart this causes
            // sees null and does nothing. A new error that arrives while one is showing cancels it
            // and shows the new one.
            viewModel.error.value = null
        }
    }

    MirrorScaffold(
        currentDestination = MirrorNavDestination.Wallet,
        onNavigate = onNavigate,
        topBar = {},
        content = { padding ->
            WalletContent(
                balanceUSDT = balanceUSDT,
                isLoading = isLoading,
                onAction = { action ->
                    when (action) {
                        is WalletAction.Refresh -> { viewModel.walletInfoManager.loadWalletInfo() }
                        is WalletAction.DepositClick -> { showDeposit = true }
                        is WalletAction.WithdrawClick -> { showWithdraw = true }
                    }
                },
                transactions = transactions,
                padding = padding,
                snackbarHostState = snackbarHostState,
                isRefreshing = isRefreshing,
                onLoadMore = {}
            )
        }
    )

    if (showDeposit) {
        // This observer exists only while the deposit sheet is in composition.
        val challengeData by viewModel.getDepositChallenge().observeAsState()
        DepositSheet(
            depositInit = depositInit,
            challengeData = challengeData,
            depositSheetState = depositSheetState,
            snackbarHostState = snackbarHostState,
            isVerifying = isVerifying,
            addressVerificationSuccess = addressVerificationSuccess,
            depositVerificationSuccess = depositVerificationSuccess,
            onRequestChallenge = { address -> viewModel.getDepositChallenge(address) },
            onVerifyAddress = { address, signature -> viewModel.verifyDepositAddress(address, signature) },
            onVerifyDeposit = { txHash -> viewModel.verifyDeposit(txHash) },
            onDismiss = { showDeposit = false }
        )
    }

    if (showWithdraw) {
        WithdrawSheet(
            balanceUSDT = balanceUSDT,
            withdrawSheetState = withdrawSheetState,
            snackbarHostState = snackbarHostState,
            isWithdrawing = isWithdrawing,
            withdrawalSuccess = withdrawalSuccess,
            onWithdraw = { address, amount -> viewModel.withdraw(address, amount) },
            onDismiss = { showWithdraw = false }
        )
    }
}
