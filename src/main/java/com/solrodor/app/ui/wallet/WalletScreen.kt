/*
 * Builds the wallet tab. WalletScreen reads the view model's flows and LiveData into Compose
 * state, draws WalletContent inside the app scaffold, and opens the deposit or withdraw bottom
 * sheet while the matching local flag is true. User actions travel up as WalletAction values or
 * sheet callbacks and become view model calls. Results come back as LiveData flags, which
 * LaunchedEffects in WalletScreen turn into snackbars, sheet closes and flag resets. The deposit
 * sheet can ask the user to prove the sending address (request a challenge, then submit its
 * signature) before the transaction hash. The withdraw sheet checks address and amount in
 * onWithdrawConfirmed before anything reaches the view model.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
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
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextTertiary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import com.solrodor.app.data.models.DepositInitResponse
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import com.solrodor.app.ui.theme.mirrorError
import com.solrodor.app.ui.theme.mirrorSecondary
import com.solrodor.app.ui.theme.mirrorTertiary
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.data.models.WalletInfoResponse
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.input.KeyboardType

/**
 * Collects all wallet state at the top and owns the two sheet-visibility flags. Each sheet is
 * composed only while its flag is true, so its remembered input text is dropped every time it
 * closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    viewModel: WalletViewModel,
    onNavigate: (MirrorNavDestination) -> Unit
) {
    // StateFlows are read with collectAsState and LiveData with observeAsState. The defaults given
    // here (emptyList, false) are what the screen uses before a LiveData first emits. Values
    // without a default stay null until then.
    val walletInfoState by viewModel.walletInfoState.collectAsState()
    // balanceUSDT may be null. WalletContent shows loading dots for null, and the withdraw sheet
    // receives 0.0 in its place.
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
    // The context is needed inside the effects below, which run outside composition and so cannot
    // call stringResource.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Sheet visibility is UI state held with remember rather than in the view model. It therefore
    // starts false again whenever WalletScreen re-enters composition.
    var showDeposit by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }
    // skipPartiallyExpanded = true makes each sheet open straight to full height. The sheet states
    // are remembered at screen level, so they exist even while their sheet is not composed.
    val depositSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val withdrawSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // One SnackbarHostState is shared by the screen and both sheets. The list body and each sheet
    // draw their own SnackbarHost for it, so messages queued by the effects below can be seen
    // while a sheet is open.
    val snackbarHostState = remember { SnackbarHostState() }

    // Deposit auto-close on success
    LaunchedEffect(depositVerificationSuccess) {
        // The effect restarts whenever the flag changes. When the flag turns true, it waits 0.5 s
        // and shows the snackbar, and showSnackbar suspends until the message is dismissed or
        // times out. It then waits another second, closes the sheet and clears the flag.
        if (depositVerificationSuccess) {
            kotlinx.coroutines.delay(500)
            snackbarHostState.showSnackbar(context.getString(R.string.wallet_deposit_success_snackbar))
            kotlinx.coroutines.delay(1000)
            showDeposit = false
            // Writing false restarts this effect with false, which skips the if and does nothing.
            // The reset is what lets a later success change the key from false to true again and
            // rerun the sequence.
            viewModel.depositVerificationSuccess.value = false
        }
    }

    // Withdraw auto-close on success
    LaunchedEffect(withdrawalSuccess) {
        // Same timing as the deposit effect: 0.5 s pause, snackbar, 1 s pause, then the withdraw
        // sheet closes and withdrawalSuccess is cleared so the next success can trigger it again.
        if (withdrawalSuccess) {
            kotlinx.coroutines.delay(500)
            snackbarHostState.showSnackbar(context.getString(R.string.wallet_withdraw_success_snackbar))
            kotlinx.coroutines.delay(1000)
            showWithdraw = false
            // Without this reset the flag would stay true, and WithdrawSheetContent would keep its
            // send button disabled the next time the sheet opens.
            viewModel.withdrawalSuccess.value = false
        }
    }

    // Shows each error once. After the snackbar ends, the LiveData is set back to null, so the
    // same text arriving again still counts as a change. If a different error arrives while one is
    // showing, the key change cancels this run before its reset, and the new run shows and clears
    // the new text.
    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            // A delegated property cannot be smart-cast after the null check, hence the !!.
            snackbarHostState.showSnackbar(errorMessage!!)
            viewModel.error.value = null
        }
    }

    // The padding the scaffold hands to content is forwarded to WalletContent, which applies it to
    // its outer Box. DepositClick calls initDeposit before the sheet opens, so the sheet shows
    // loading dots until depositInit arrives. WithdrawClick only opens its sheet.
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
                        is WalletAction.Refresh -> { viewModel.refresh() }
                        is WalletAction.DepositClick -> { viewModel.initDeposit(); showDeposit = true }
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

    // The challenge LiveData is observed only inside this branch, so its observer exists only
    // while the deposit sheet is composed.
    if (showDeposit) {
        val challengeData by viewModel.depositChallenge.observeAsState()
        // isVerifying drives the spinner and disabled state of both the address-verify button and
        // the transaction-verify button in the sheet. addressVerificationSuccess switches the
        // proof section to its verified badge.
        DepositSheet(
            depositInit = depositInit,
            depositChallenge = challengeData,
            sheetState = depositSheetState,
            snackbarHostState = snackbarHostState,
            isVerifying = isVerifying,
            isAddressVerified = addressVerificationSuccess,
            isSuccess = depositVerificationSuccess,
            onGetChallenge = { address -> viewModel.getDepositChallenge(address) },
            onVerifyAddress = { address, signature -> viewModel.verifyDepositAddress(address, signature) },
            onVerifyDeposit = { txHash -> viewModel.verifyDeposit(txHash) },
            onDismiss = { showDeposit = false }
        )
    }

    // A null balance is passed as 0.0. Before the balance loads, every amount that passes the 50
    // and 300 limits therefore fails the balance check in onWithdrawConfirmed.
    if (showWithdraw) {
        WithdrawSheet(
            balance = balanceUSDT ?: 0.0,
            sheetState = withdrawSheetState,
            snackbarHostState = snackbarHostState,
            isWithdrawing = isWithdrawing,
            isSuccess = withdrawalSuccess,
            onWithdraw = { address, amount -> viewModel.withdraw(address, amount) },
            onDismiss = { showWithdraw = false }
        )
    }
}

// Pull-to-refresh indicator: loading dots shown while pulling or refreshing
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.RefreshIndicator(refreshState: PullToRefreshState, refreshing: State<Boolean>) {
    // The box is 40 dp tall, the same 40 dp that applyRefreshOffset moves the list down by, so the
    // dots sit in the gap the list opens up.
    Box(
        modifier = Modifier.align(Alignment.TopCenter).height(40.dp),
        contentAlignment = Alignment.Center
    ) {
        // Nothing is drawn at rest. The dots appear once the pull starts (distanceFraction above
        // 0) and stay while a refresh runs.
        if (refreshing.value || refreshState.distanceFraction > 0f) {
            LoadingDotsLine(
                Modifier.graphicsLayer {
                    // Fades and scales the dots in with the pull; full size while refreshing
                    if (!refreshing.value) {
                        // Worked example: at distanceFraction 0.3 the dots are 30% opaque and
                        // drawn at half size, because 0.3 is raised to the 0.5 floor. At 0.8,
                        // alpha and scale are both 0.8. Pulling past the threshold pushes the
                        // fraction above 1, and both stay capped at 1.
                        alpha = refreshState.distanceFraction.coerceIn(0f, 1f)
                        scaleX = refreshState.distanceFraction.coerceIn(0.5f, 1f)
                        // scaleY copies scaleX so the dots grow evenly in both directions.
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
    // The shift is a fixed 40 dp during a refresh. While pulling, it is distanceFraction × 40 dp,
    // capped at 40 dp. Example at density 2: fraction 0.5 gives 40 px, and fraction 1.5 would give
    // 120 px but is capped at 80 px.
    translationY = if (refreshing.value) {
        40.dp.toPx()
    } else {
        (refreshState.distanceFraction * 40.dp.toPx()).coerceAtMost(40.dp.toPx())
    }
}

/**
 * Clears the local success flag together with both deposit flags in the view model, so the
 * address-verified badge and the confirmed-deposit state reset at the same time.
 */
private fun dismissDepositSuccess(viewModel: WalletViewModel, showDepositSuccess: MutableState<Boolean>) {
    showDepositSuccess.value = false
    viewModel.addressVerificationSuccess.value = false
    viewModel.depositVerificationSuccess.value = false
}

/**
 * Clears the local flag and the view model's withdrawalSuccess, which also re-enables the withdraw
 * send button.
 */
private fun dismissWithdrawalSuccess(viewModel: WalletViewModel, showWithdrawalSuccess: MutableState<Boolean>) {
    showWithdrawalSuccess.value = false
    viewModel.withdrawalSuccess.value = false
}

/**
 * Card shell with the theme's medium shape and gunmetal colour; the row layout itself is in
 * TransactionItemContent.
 */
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

// One transaction row: a card body with the transaction label, status,
// signed amount and formatted date.
@Composable
fun TransactionItemContent(transaction: WalletTransaction) {
    Row(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // The type is matched case-insensitively, and unknown types fall back to their raw
            // text; the result is upper-cased either way. Example: "Withdrawal" maps to the
            // withdraw label, while "refund" shows as "REFUND".
            val txTypeName = when (transaction.type.lowercase()) {
                "deposit" -> stringResource(R.string.wallet_transaction_deposit)
                "withdraw", "withdrawal" -> stringResource(R.string.wallet_transaction_withdraw)
                else -> transaction.type
            }.uppercase()
            
            Text(txTypeName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            // The status is matched with exact case. Only "pending" and "failed" get their own
            // text and colour. Every other value, including an empty one, is shown with the
            // confirmed text in green.
            Text(
                when(transaction.status) {
                    "pending" -> stringResource(R.string.wallet_tx_processing)
                    "failed" -> stringResource(R.string.wallet_tx_failed)
                    else -> stringResource(R.string.wallet_tx_confirmed)
                },
                color = if(transaction.status == "pending") MirrorPrimary else if(transaction.status == "failed") Color.Red else Color.Green,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // This test is case-sensitive. Only the exact type "deposit" gets "+" and green; every
            // other type, "Deposit" included, gets "-" and white.
            val prefix = if(transaction.type == "deposit") "+" else "-"
            // The amount is written as it stands, without the two-decimal formatting used for the
            // balance card.
            Text("$prefix${transaction.amount} USDT", color = if(transaction.type == "deposit") Color.Green else Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // A timestamp of 0 or less hides the date line. The value goes straight into Date, so
            // it is read as milliseconds since the epoch.
            if (transaction.timestamp > 0) {
                // A new formatter is built each time the row composes, using the device locale.
                // The pattern gives an abbreviated month, a two-digit day and 24-hour time.
                val dateStr = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault()).format(Date(transaction.timestamp))
                Text(dateStr, color = TextTertiary, fontSize = 10.sp)
            }
        }
    }
}

/**
 * Holds the deposit sheet's text state and passes it to DepositSheetContent. The state is
 * remembered here, so it lasts while the sheet stays composed and starts empty each time
 * WalletScreen opens the sheet again.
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
    val rippledSignatureField = remember { mutableStateOf("") }
    val txHashField = remember { mutableStateOf("") }
    // copiedToken holds the last text copied from the sheet. DepositSheetContent compares it with
    // the deposit address to swap the copy icon for a check mark.
    val copiedToken = remember { mutableStateOf<String?>(null) }

    // A swipe down or outside tap calls onDismiss, which only hides the sheet in WalletScreen.
    // View model flags such as addressVerificationSuccess stay as they are.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = gunmetal,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Arguments are positional and must follow DepositSheetContent's parameter order.
        // Neighbouring parameters share types (the MutableState<String> fields and the String
        // callbacks), so a swap would still compile and silently cross the wiring.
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

/**
 * Plain readers for the sheet's state holders. Reading .value inside a composable subscribes that
 * composable to the state, so typing recomposes the field.
 */
private fun challengeFieldValue(challengeField: MutableState<String>): String = challengeField.value

private fun rippledSignatureFieldValue(rippledSignatureField: MutableState<String>): String = rippledSignatureField.value

private fun txHashFieldValue(txHashField: MutableState<String>): String = txHashField.value

private fun copiedTokenValue(copiedToken: MutableState<String?>): String? = copiedToken.value

/**
 * A deposit body that keeps its own input text with remember instead of taking it from
 * DepositSheet. It shows an error passed in as depositError rather than validating the input
 * itself. The "Sign Message" button passes the typed address on without a format check.
 */
@Composable
fun ColumnScope.depositSheetContent(
    snackbarHostState: SnackbarHostState,
    depositInit: DepositInitResponse?,
    isAddressVerified: Boolean,
    createdSignature: String?,
    walletRegister: (String) -> Unit,
    context: Context,
    isDepositLoading: Boolean,
    walletVerifyAddress: (String, String) -> Unit,
    depositConfirmed: Boolean,
    depositVerify: (String) -> Unit,
    depositError: String?,
    clipboardManager: ClipboardManager,
) {
    // Typed text lives here, so it survives recomposition but is lost whenever this content leaves
    // composition.
    var verificationSignature by remember { mutableStateOf("") }
    var ethAddress by remember { mutableStateOf("") }
    var txHash by remember { mutableStateOf("") }
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.wallet_deposit_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )

            Spacer(modifier = Modifier.height(16.dp))

            if (depositError != null) {
                Text(
                    text = depositError,
                    color = mirrorError,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }

            Text(
                text = stringResource(R.string.wallet_deposit_send_to),
                color = textSecondary,
                fontSize = 14.sp
            )

            // Until depositInit arrives, the address text is a fixed placeholder, and the copy
            // button beside it copies that same placeholder.
            val address = depositInit?.address ?: "Loading..."
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = address,
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { clipboardManager.setText(AnnotatedString(address)) }) {
                    copyAddressIcon()
                }
            }

            // The proof section appears only when depositInit is present and its flag is true. A
            // null depositInit or a false flag hides the whole section and its divider.
            if (depositInit?.depositAddressVerificationRequired == true) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.wallet_deposit_verification_required),
                    color = mirrorPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = stringResource(R.string.wallet_deposit_verification_hint),
                    color = textSecondary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Before verification, this shows the address field and then one of two things.
                // With no createdSignature yet, it shows the button that passes the typed address
                // to walletRegister. Otherwise it shows the challenge text with its signature
                // field.
                if (!isAddressVerified) {
                    OutlinedTextField(
                        value = ethAddress,
                        onValueChange = { ethAddress = it },
                        label = { Text("ETH Wallet Address", color = textSecondary) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = mirrorPrimary,
                            unfocusedBorderColor = mirrorTertiary
                        )
                    )
                    // A null createdSignature means nothing has been returned for the typed
                    // address yet, so only the request button is offered.
                    if (createdSignature == null) {
                        Button(
                            onClick = { walletRegister(ethAddress) },
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                        ) {
                            Text("Sign Message")
                        }
                    } else {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            stringResource(R.string.wallet_deposit_sign_hint),
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Box(
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .background(Color.Black.copy(alpha = 0.3f), shapes.small)
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = createdSignature,
                                    color = Color.White,
                                    fontSize = 10.sp,
                                    modifier = Modifier.weight(1f)
                                )
                                // Copies the challenge text so the user can paste it into the
                                // wallet that signs it.
                                IconButton(onClick = {
                                    clipboardManager.setText(
                                        AnnotatedString(
                                            createdSignature
                                        )
                                    )
                                }) {
                                    copySignatureIcon()
                                }
                            }
                        }

                        OutlinedTextField(
                            value = verificationSignature,
                            onValueChange = { verificationSignature = it },
                            label = { Text("ETH Wallet Signature", color = textSecondary) },
                            modifier = Modifier.fillMaxWidth(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedBorderColor = mirrorPrimary,
                                unfocusedBorderColor = mirrorTertiary
                            )
                        )
                        // Sends the typed address and signature. isDepositLoading disables the
                        // button and swaps its label for a spinner, which blocks a second submit
                        // while one is running.
                        Button(
                            onClick = {
                                walletVerifyAddress(
                                    ethAddress,
                                    verificationSignature
                                )
                            },
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary),
                            enabled = !isDepositLoading
                        ) {
                            if (isDepositLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(
                                    stringResource(R.string.wallet_deposit_verify_address),
                                    color = Color.White
                                )
                            }
                        }
                    }
                } else {
                    // Once verified, a disabled green button stands in as a status badge. Its
                    // empty onClick never fires because enabled is false, and disabledContentColor
                    // keeps the text white.
                    Button(
                        onClick = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = Color.Green,
                            disabledContentColor = Color.White
                        ),
                        shape = shapes.medium,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Language, contentDescription = null, tint = Color.White)
                            Text(
                                "Register with deposit address manually",
                                modifier = Modifier.padding(start = 8.dp)
                            )
                        }
                    }
                }

                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 24.dp),
                    color = mirrorTertiary
                )
            }

            Text(
                text = stringResource(R.string.wallet_deposit_verify_tx),
                color = textSecondary,
                fontSize = 14.sp
            )

            OutlinedTextField(
                value = txHash,
                onValueChange = { txHash = it },
                label = { Text("Hash from your wallet", color = textSecondary) },
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = mirrorPrimary,
                    unfocusedBorderColor = mirrorTertiary
                )
            )

            // Disabled while loading or after confirmation. The disabled colour is green after
            // confirmation and half-transparent primary while loading, so the two disabled states
            // look different.
            Button(
                onClick = { depositVerify(txHash) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                enabled = !isDepositLoading && !depositConfirmed,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (depositConfirmed) Color.Green else mirrorPrimary,
                    disabledContainerColor = if (depositConfirmed) Color.Green else mirrorPrimary.copy(
                        alpha = 0.5f
                    ),
                ),
                shape = shapes.medium
            ) {
                // Loading is tested before confirmation, so the spinner wins if both are true.
                if (isDepositLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else if (depositConfirmed) {
                    Text(
                        stringResource(R.string.wallet_deposit_confirmed),
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        stringResource(R.string.wallet_deposit_verify_button),
                        color = Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(32.dp))
        }

        // The SnackbarHost is the Box's second child, aligned to the bottom, so messages are drawn
        // over the scrolling column.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}

/**
 * Wraps the text in an AnnotatedString because ClipboardManager.setText takes that type.
 */
private fun copyDepositText(clipboardManager: ClipboardManager, text: String) {
    clipboardManager.setText(AnnotatedString(text))
}

private fun submitDepositAddress(
    onSubmit: (String) -> Unit,
    context: Context,
    address: MutableState<String>,
    error: MutableState<String?>,
) {
    // A valid address is "0x" followed by 40 hex digits.
    if (address.value.isNotBlank() && address.value.startsWith("0x") && address.value.length == 42) {
        // Clearing the error before calling onSubmit removes an earlier message as soon as the
        // input passes.
        error.value = null
        onSubmit(address.value)
    } else {
        // The failure text reuses the withdraw sheet's invalid-address string. Example: "0x12"
        // fails on length, and a 42-character text not starting with "0x" fails on the prefix.
        error.value = context.getString(R.string.wallet_withdraw_error_invalid_address)
    }
}

/**
 * Same clipboard write as copyDepositText, used for the challenge text.
 */
private fun copySigningText(clipboardManager: ClipboardManager, text: String) {
    clipboardManager.setText(AnnotatedString(text))
}

/**
 * The only check is that the signature is not blank. The address sent with it is the challenge
 * field's current text.
 */
private fun submitDepositSignature(
    onSubmit: (String, String) -> Unit,
    context: Context,
    signature: MutableState<String>,
    error: MutableState<String?>,
    address: MutableState<String>,
) {
    if (signature.value.isNotBlank()) {
        // The error is cleared first, so an earlier message disappears once a non-blank signature
        // is submitted.
        error.value = null
        onSubmit(address.value, signature.value)
    } else {
        // On blank input, the signature field's label string is used as the error text.
        error.value = context.getString(R.string.wallet_deposit_signature_label)
    }
}

private fun submitDepositTxHash(
    onSubmit: (String) -> Unit,
    context: Context,
    txHash: MutableState<String>,
    error: MutableState<String?>,
) {
    // A hash must be non-blank and start with "0x"; its length is not checked. Example: "0xab"
    // passes, and "ab12" fails.
    if (txHash.value.isNotBlank() && txHash.value.startsWith("0x")) {
        error.value = null
        onSubmit(txHash.value)
    } else {
        // On failure, the hash field's label string becomes the error text.
        error.value = context.getString(R.string.wallet_deposit_tx_hash_label)
    }
}

/**
 * Holds the typed address, amount and error for the withdraw sheet. WithdrawSheetContent receives
 * plain values plus change callbacks that write back here.
 */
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
    var amountText by remember { mutableStateOf("") }
    var destAddress by remember { mutableStateOf("") }
    var withdrawError by remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Gunmetal,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Named arguments map each value to its change callback, so the content stays stateless
        // and the text survives recomposition of the content.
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

// Confirm action of the withdraw sheet: checks the address first, then the amount
// limits and the balance, and only hands the request on when every check passes.
private fun onWithdrawConfirmed(
    context: Context,
    balance: Double,
    onWithdraw: (String, String) -> Unit,
    amount: MutableState<String>,
    address: MutableState<String>,
    errorMessage: MutableState<String?>
) {
    // Spaces are trimmed and a comma becomes a dot before parsing. The normalised text, not the
    // raw input, is what onWithdraw receives. Example: " 75,5 " becomes "75.5", which parses to
    // 75.5.
    val enteredAmount = withdrawAmountValue(amount).trim().replace(',', '.')
    // The result is null for text that is not a number, such as empty input or "7.5.0", and null
    // fails the minimum check below.
    val parsedAmount = enteredAmount.toDoubleOrNull()
    // The address is used untrimmed, so a trailing space makes a 42-character address 43 long and
    // fails the length check.
    val enteredAddress = withdrawAddressValue(address)

    // "0x" followed by 40 hex digits
    if (enteredAddress.isBlank() || !enteredAddress.startsWith("0x") || enteredAddress.length != 42) {
        // The address is checked before the amount, so when both are wrong only the address error
        // is shown.
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_invalid_address))
        return
    }
    // The checks run in order: minimum, maximum, balance. The first one that fails sets its
    // message and returns. Example with balance 120: 40 fails the minimum, 350 fails the maximum,
    // 150 fails the balance, and 100 passes.
    if (parsedAmount == null || parsedAmount < 50.0) {
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_min_amount))
        return
    }
    // Both limits are inclusive: exactly 50 and exactly 300 pass.
    if (parsedAmount > 300.0) {
        // The limit is inserted into the message as the text "300", which has to match the number
        // in the test above.
        setWithdrawError(
            errorMessage,
            context.getString(R.string.wallet_withdraw_error_max_amount, 300.toString())
        )
        return
    }

    // Compared with the balance the caller passed in, which is 0.0 when WalletScreen has no
    // balance yet.
    if (parsedAmount > balance) {
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_insufficient_balance))
        return
    }
    // Any earlier error is cleared before the request is handed on, so the sheet shows no stale
    // message while the withdrawal runs.
    setWithdrawError(errorMessage, null)
    // Address and amount go out as strings, the amount in its normalised dotted form.
    onWithdraw(enteredAddress, enteredAmount)
}

/**
 * One-line readers for State holders; each only returns the current value.
 */
private fun walletInfoValue(state: State<WalletInfoResponse?>) = state.value

private fun currentBalanceValue(state: State<Double>): Double = state.value

private fun walletInfoDetailsValue(state: State<WalletInfoResponse?>) = state.value

private fun transactionsValue(state: State<List<WalletTransaction>>) = state.value

private fun depositInitValue(state: State<DepositInitResponse?>) = state.value

private fun isLoadingValue(state: State<Boolean>) = state.value

private fun isLoadingMoreValue(state: State<Boolean>) = state.value

private fun hasMoreValue(state: State<Boolean>) = state.value

private fun isDepositLoadingValue(state: State<Boolean>) = state.value

private fun walletErrorValue(state: State<String?>) = state.value

private fun isWithdrawLoadingValue(state: State<Boolean>) = state.value

private fun isWithdrawAssetsLoadingValue(state: State<Boolean>) = state.value

private fun isRefreshingValue(state: State<Boolean>) = state.value

/**
 * One-line writers for MutableState holders; each only assigns the given value.
 */
private fun setDepositAmount(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDepositNetwork(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setIdempotencyKey(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDepositError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setWithdrawAddress(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setWithdrawAmount(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * onWithdrawConfirmed reports through this setter. WithdrawSheetContent then copies the result
 * into the sheet's own error state.
 */
private fun setWithdrawError(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Readers that onWithdrawConfirmed uses to take the raw text out of its state holders.
 */
private fun withdrawAmountValue(amount: MutableState<String>): String = amount.value

private fun withdrawAddressValue(address: MutableState<String>): String = address.value

/**
 * Icon content comes from WalletScreenSingletons. The address copy and the challenge copy use
 * different content, copyIconContent and copyIconSmall.
 */
@Composable
private fun copyAddressIcon() = WalletScreenSingletons.copyIconContent()

@Composable
private fun copySignatureIcon() = WalletScreenSingletons.copyIconSmall()

/** What the wallet's content asks its screen to do. */
sealed class WalletAction {
    // The objects carry no data, so WalletScreen's when can match them with "is" and list all
    // three without an else branch.
    object Refresh : WalletAction()
    object DepositClick : WalletAction()
    object WithdrawClick : WalletAction()
}

/**
 * The wallet tab's body: the balance card, the deposit and withdraw buttons and the latest
 * transactions, with pull-to-refresh. Every action goes to the screen through onAction.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletContent(
    balanceUSDT: Double?,
    isLoading: Boolean,
    onAction: (WalletAction) -> Unit,
    transactions: List<WalletTransaction>?,
    padding: PaddingValues,
    snackbarHostState: SnackbarHostState,
    isRefreshing: Boolean,
    onLoadMore: () -> Unit,
) {
    // The pull state is remembered here, and PullToRefreshBox, the indicator and the list offset
    // all read this same instance.
    val refreshState = rememberPullToRefreshState()
    // isRefreshing is wrapped in an updated State so the indicator and the graphicsLayer lambda
    // read the latest value when they run, not the value captured when the lambda was created.
    val refreshing = rememberUpdatedState(isRefreshing)
    // A null list is treated the same as an empty one.
    val items = transactions.orEmpty()
    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // onRefresh only emits WalletAction.Refresh. The isRefreshing value coming back from the
        // view model decides when the indicator stops.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { onAction(WalletAction.Refresh) },
            state = refreshState,
            indicator = { RefreshIndicator(refreshState, refreshing) },
        ) {
            // graphicsLayer moves the drawn list without changing its layout, so following the
            // pull needs no relayout.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { applyRefreshOffset(refreshState, refreshing) }
                    .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item {
                    Column(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .fillMaxWidth()
                            .background(Brush.verticalGradient(listOf(mirrorPrimary, mirrorSecondary)), shapes.large)
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            stringResource(R.string.wallet_balance_label),
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp,
                        )
                        // A null balance shows loading dots. A balance of 0.0 is a real value and
                        // prints as "0.00 USDT".
                        if (balanceUSDT == null) {
                            LoadingDotsLine(color = Color.White)
                        } else {
                            // Locale.US fixes the decimal point: 1234.5 prints as "1234.50 USDT"
                            // whatever the device locale.
                            Text(
                                "${String.format(Locale.US, "%.2f", balanceUSDT)} USDT",
                                color = Color.White,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                item {
                    Row(
                        modifier = Modifier.padding(top = 24.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // weight(1f) on both buttons splits the row evenly after the 12 dp gap.
                        Button(
                            onClick = { onAction(WalletAction.DepositClick) },
                            modifier = Modifier.weight(1f),
                            shape = shapes.medium,
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                            content = WalletScreenSingletons.depositButtonText,
                        )
                        Button(
                            onClick = { onAction(WalletAction.WithdrawClick) },
                            modifier = Modifier.weight(1f),
                            shape = shapes.medium,
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                            content = WalletScreenSingletons.withdrawButtonText,
                        )
                    }
                }
                // The hint and header are fixed items placed before the transaction rows.
                item(content = WalletScreenSingletons.depositWithdrawalHint)
                item(content = WalletScreenSingletons.latestTransactionsHeader)
                // Rows take priority over the loading indicator. Once any transactions exist,
                // isLoading shows nothing here, and the empty-state box appears only when the list
                // is empty and nothing is loading.
                when {
                    items.isNotEmpty() -> {
                        // rowContent is built once per composition of the list body and then
                        // called for each index.
                        val rowContent = WalletItemsContent(items)
                        // The LaunchedEffect is keyed on items.size. While the last row stays
                        // composed, the request fires once per list size. It fires again when the
                        // list grows, or when that row is composed anew after scrolling away and
                        // back.
                        items(items.size, contentType = WalletItemsContentTypeSelector(WalletItemsNullContentType, items)) { index ->
                            rowContent(this, index)
                            // Reaching the last row asks for older records.
                            if (index == items.lastIndex) LaunchedEffect(items.size) { onLoadMore() }
                        }
                    }
                    // Shown only when there are no rows yet and a load is running.
                    isLoading -> item(content = WalletScreenSingletons.loadingIndicatorBox)
                    else -> item(content = WalletScreenSingletons.noTransactionsBox)
                }
            }
        }
        // The SnackbarHost sits outside PullToRefreshBox and its offset layer, so the snackbar
        // does not move with the pull.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Body of the deposit sheet: the address to send to, the proof that the user owns the sending
 * address when depositInit asks for it (a challenge for that address, then its signature), and the
 * hash of the transfer. The typed text lives in the fields that DepositSheet holds.
 */
@Composable
fun DepositSheetContent(
    snackbarHostState: SnackbarHostState,
    depositInit: DepositInitResponse?,
    isAddressVerified: Boolean,
    depositChallenge: String?,
    onGetChallenge: (token: String) -> Unit,
    context: Context,
    isVerifying: Boolean,
    onVerifyAddress: (token: String, rippledSignature: String) -> Unit,
    isSuccess: Boolean,
    onVerifyDeposit: (token: String) -> Unit,
    copiedToken: MutableState<String?>,
    clipboard: ClipboardManager,
    rippledSignatureField: MutableState<String>,
    txHashField: MutableState<String>,
    challengeField: MutableState<String>,
) {
    // This holds the body's validation message. It is remembered here, not in DepositSheet, and
    // each submit helper sets it on bad input or clears it on good input.
    val error = remember { mutableStateOf<String?>(null) }
    // One colour set shared by all three text fields in this body.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = mirrorPrimary,
        unfocusedBorderColor = mirrorTertiary
    )
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(24.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.wallet_deposit_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Validation messages appear above the address, so they stay visible near the top of
            // the scrolling column.
            error.value?.let { Text(it, color = mirrorError, fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp)) }
            Text(stringResource(R.string.wallet_deposit_send_to), color = textSecondary, fontSize = 14.sp)
            // With no depositInit yet, loading dots replace both the address and its copy button.
            if (depositInit == null) {
                LoadingDotsLine(modifier = Modifier.padding(vertical = 8.dp), color = mirrorPrimary)
            } else {
                Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(depositInit.address, color = Color.White, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // Copying records the address in copiedToken, which turns this icon into a
                    // green check mark until something else is copied.
                    IconButton(onClick = {
                        copyDepositText(clipboard, depositInit.address)
                        copiedToken.value = depositInit.address
                    }) {
                        // The comparison is with the current address, so if depositInit later
                        // brings a different address, the copy icon comes back.
                        if (copiedTokenValue(copiedToken) == depositInit.address) {
                            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color.Green)
                        } else {
                            copyAddressIcon()
                        }
                    }
                }
            }

            // Shown only when depositInit exists and asks for verification. Otherwise the body
            // goes straight to the transaction hash.
            if (depositInit?.depositAddressVerificationRequired == true) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    stringResource(R.string.wallet_deposit_verification_required),
                    color = mirrorPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    stringResource(R.string.wallet_deposit_verification_hint),
                    color = textSecondary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Once addressVerificationSuccess is true, the input steps are replaced by a
                // disabled green badge.
                if (isAddressVerified) {
                    Button(
                        onClick = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = Color.Green,
                            disabledContentColor = Color.White
                        ),
                        shape = shapes.medium,
                        content = WalletScreenSingletons.addressVerifiedRow,
                    )
                } else {
                    // challengeField holds the typed sender address. submitDepositAddress checks
                    // it, and submitDepositSignature later sends it together with the signature.
                    OutlinedTextField(
                        value = challengeFieldValue(challengeField),
                        onValueChange = { challengeField.value = it },
                        label = WalletScreenSingletons.depositSenderAddressLabel,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        colors = fieldColors
                    )
                    // Until a challenge comes back, the user can only request one. Once
                    // depositChallenge is non-null, the challenge, its copy button, the signature
                    // field and the verify button take its place.
                    if (depositChallenge == null) {
                        // submitDepositAddress checks the "0x" prefix and the 42-character length
                        // before calling onGetChallenge; on failure it sets error instead.
                        Button(
                            onClick = { submitDepositAddress(onGetChallenge, context, challengeField, error) },
                            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                            content = WalletScreenSingletons.depositGetChallengeText,
                        )
                    } else {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(stringResource(R.string.wallet_deposit_sign_hint), color = textSecondary, fontSize = 12.sp)
                        Row(
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .background(Color.Black.copy(alpha = 0.3f), shapes.small)
                                .padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(depositChallenge, color = Color.White, fontSize = 10.sp, modifier = Modifier.weight(1f))
                            // Copying the challenge also sets copiedToken, so the address icon
                            // above turns back from the check mark to the copy icon.
                            IconButton(onClick = {
                                copySigningText(clipboard, depositChallenge)
                                copiedToken.value = depositChallenge
                            }) {
                                copySignatureIcon()
                            }
                        }
                        OutlinedTextField(
                            value = rippledSignatureFieldValue(rippledSignatureField),
                            onValueChange = { rippledSignatureField.value = it },
                            label = WalletScreenSingletons.depositSignatureLabel,
                            modifier = Modifier.fillMaxWidth(),
                            colors = fieldColors
                        )
                        // The address sent is challengeField's current text together with the
                        // typed signature. isVerifying disables the button while the request runs.
                        Button(
                            onClick = { submitDepositSignature(onVerifyAddress, context, rippledSignatureField, error, challengeField) },
                            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary),
                            enabled = !isVerifying
                        ) {
                            // The spinner replaces the label while isVerifying is true.
                            if (isVerifying) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                            } else {
                                Text(stringResource(R.string.wallet_deposit_verify_address), color = Color.White)
                            }
                        }
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 24.dp), color = mirrorTertiary)
            }

            Text(stringResource(R.string.wallet_deposit_verify_tx), color = textSecondary, fontSize = 14.sp)
            // singleLine keeps a pasted hash on one line. submitDepositTxHash checks only that it
            // is non-blank and has the "0x" prefix.
            OutlinedTextField(
                value = txHashFieldValue(txHashField),
                onValueChange = { txHashField.value = it },
                label = WalletScreenSingletons.txHashLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors
            )
            // Disabled while verifying and after success. The green disabled colour marks success,
            // and half-transparent primary marks a running check.
            Button(
                onClick = { submitDepositTxHash(onVerifyDeposit, context, txHashField, error) },
                modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                enabled = !isVerifying && !isSuccess,
                colors = ButtonDefaults.buttonColors(
                    containerColor = mirrorPrimary,
                    disabledContainerColor = if (isSuccess) Color.Green else mirrorPrimary.copy(alpha = 0.5f)
                ),
                shape = shapes.medium
            ) {
                // isVerifying is tested first, so the spinner shows even if isSuccess is already
                // true.
                when {
                    isVerifying -> CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    isSuccess -> Text(stringResource(R.string.wallet_deposit_confirmed), color = Color.White, fontWeight = FontWeight.Bold)
                    else -> Text(stringResource(R.string.wallet_deposit_verify_button), color = Color.White)
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
        }
        // Drawn over the column at the bottom of the sheet, so messages show while the sheet
        // covers the screen.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Body of the withdraw sheet: recipient address and amount, held by WithdrawSheet. The send button
 * runs onWithdrawConfirmed, which checks both and hands a valid request to onWithdraw.
 */
@Composable
fun WithdrawSheetContent(
    context: Context,
    usdBalance: Double,
    snackbarHostState: SnackbarHostState,
    isWithdrawing: Boolean,
    isSuccess: Boolean,
    onWithdraw: (String, String) -> Unit,
    destAddress: String,
    onDestAddressChange: (String) -> Unit,
    amountText: String,
    onAmountTextChange: (String) -> Unit,
    withdrawError: String?,
    onWithdrawErrorChange: (String?) -> Unit,
) {
    // One colour set shared by both withdraw fields.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = mirrorPrimary,
        unfocusedBorderColor = mirrorTertiary
    )
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(24.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                stringResource(R.string.wallet_withdraw_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )
            // The balance is formatted to two decimals with Locale.US, so 250 shows as "250.00".
            Text(
                stringResource(R.string.wallet_withdraw_available, String.format(Locale.US, "%.2f", usdBalance)),
                color = textSecondary,
                fontSize = 14.sp
            )
            // Both field values and their changes go through WithdrawSheet's state; this
            // composable keeps none of its own.
            OutlinedTextField(
                value = destAddress,
                onValueChange = onDestAddressChange,
                label = WalletScreenSingletons.withdrawRecipientLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors
            )
            // The decimal keyboard is only a hint. Commas and other text can still reach
            // onWithdrawConfirmed, which trims, replaces the comma and parses the text.
            OutlinedTextField(
                value = amountText,
                onValueChange = onAmountTextChange,
                label = WalletScreenSingletons.withdrawAmountLabel,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors
            )
            // Shows the last result of the checks. It stays until the next press of the send
            // button sets or clears it.
            withdrawError?.let { Text(it, color = mirrorError, fontSize = 12.sp) }
            // onWithdrawConfirmed works on MutableState holders, so the click wraps the current
            // values in throwaway states, runs the checks and copies the resulting error back
            // through onWithdrawErrorChange. Example: amount "20" leaves the minimum-amount text
            // in error, and that text then shows above the button.
            Button(
                onClick = {
                    val error = mutableStateOf(withdrawError)
                    onWithdrawConfirmed(context, usdBalance, onWithdraw, mutableStateOf(amountText), mutableStateOf(destAddress), error)
                    onWithdrawErrorChange(error.value)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isWithdrawing && !isSuccess,
                colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary),
                shape = shapes.medium
            ) {
                // While the withdrawal runs, the spinner replaces the label and the button stays
                // disabled. After success it stays disabled until WalletScreen clears the flag.
                if (isWithdrawing) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.wallet_withdraw_send_button), color = Color.White)
                }
            }
            // Bottom space keeps the button clear of the SnackbarHost drawn at the sheet's bottom
            // edge.
            Spacer(modifier = Modifier.height(20.dp))
        }
        // Aligned to the Box's bottom so the success and error snackbars from WalletScreen appear
        // over the open withdraw sheet.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}
