/*
 * Draws the wallet screen from state the caller owns: a pull-to-refresh list with a gradient
 * balance card, deposit and withdraw buttons, a history header, and then a message, a loading
 * skeleton or the transaction rows. Data flows one way. The four read-only State values are read
 * through delegates and decide what is drawn. Tapping a button writes one of the two MutableState
 * flags so the caller can open the matching flow. Refreshing and deposit setup go to the view
 * model, and TransactionItem draws each history row from one transaction's fields.
 */
package com.solrodor.app.ui.wallet

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.mirrorSecondary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.viewmodel.wallet.WalletTransaction
import com.solrodor.app.viewmodel.wallet.WalletViewModel
import java.util.Locale

/**
 * This function holds no data of its own. Its only outputs are the two show flags and the calls to
 * refresh and initDeposit, so the caller must watch showDepositState and showWithdrawState to
 * react to the buttons.
 */
@Composable
fun WalletScreenContent(
    model: WalletViewModel,
    snackbarHostState: SnackbarHostState,
    isRefreshingState: State<Boolean>,
    balanceState: State<Double>,
    hasLoadedState: State<Boolean>,
    transactionsState: State<List<WalletTransaction>>,
    showDepositState: MutableState<Boolean>,
    showWithdrawState: MutableState<Boolean>,
    padding: PaddingValues,
) {
    // Each delegated read takes State.value during composition, so a new balance, list or loading
    // flag from the caller recomposes this function.
    val balance by balanceState
    val isRefreshing by isRefreshingState
    val transactions by transactionsState
    val hasLoaded by hasLoadedState

    // These var delegates write through to the caller's MutableState objects, so setting
    // showDeposit here sets the value the caller passed in.
    var showDeposit by showDepositState
    var showWithdraw by showWithdrawState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
                // The state is remembered across recompositions, so the pull distance is kept
                // while the list recomposes with new data.
                val pullToRefreshState = rememberPullToRefreshState()

                // The spinner follows the caller's isRefreshing and not the gesture alone, so
                // after onRefresh calls model.refresh() it shows only while isRefreshingState
                // reports true.
                PullToRefreshBox(
                    isRefreshing = isRefreshing,
                    onRefresh = { model.refresh() },
                    state = pullToRefreshState,
                    indicator = {
                        PullToRefreshDefaults.Indicator(
                            modifier = Modifier
                                .align(Alignment.TopCenter),
                            isRefreshing = isRefreshing,
                            containerColor = mirrorPrimary,
                            color = Color.White,
                            threshold = 80.dp,
                            state = pullToRefreshState,
                        )
                    },
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // The shift applies only while refreshing, so the list does not
                                // move during a drag before release. With a distanceFraction of
                                // 0.5 the list moves down 40dp, which matches the indicator's
                                // 80.dp threshold. distanceFraction is read inside the
                                // graphicsLayer block, so changes to it re-run the layer, not the
                                // whole composition.
                                if (isRefreshing) {
                                    translationY = pullToRefreshState.distanceFraction * (80.dp.toPx())
                                }
                            }
                            .padding(horizontal = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Balance card
                        item {
                            // The spacer sits inside the card's item so the top gap scrolls
                            // together with the card.
                            Spacer(modifier = Modifier.height(20.dp))

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(160.dp)
                                    .background(
                                        brush = Brush.verticalGradient(
                                            colors = listOf(mirrorPrimary, mirrorSecondary),
                                        ),
                                        shape = shapes.large,
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        text = stringResource(R.string.wallet_balance_label),
                                        color = Color.White.copy(alpha = 0.7f),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Black,
                                        letterSpacing = 2.sp,
                                    )
                                    // Locale.US keeps a dot as the decimal separator on every
                                    // device, so a balance of 1234.5 shows as "1234.50 USDT", with
                                    // no grouping separators.
                                    Text(
                                        text = "${String.format(Locale.US, "%.2f", balance)} USDT",
                                        color = Color.White,
                                        fontSize = 36.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }

                        // This gap is a separate list item, so it is measured apart from the card
                        // above it.
                        item {
                            Spacer(modifier = Modifier.height(8.dp))
                        }

                        item {
                            // Action Buttons
                            Row(
                                modifier = Modifier
                                    .padding(top = 24.dp)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // initDeposit runs before the flag is set, inside the same click,
                                // so the view model has started the deposit before the caller
                                // reacts to showDeposit becoming true.
                                Button(
                                    onClick = {
                                        Log.d("WalletScreen", "Deposit button clicked")
                                        model.initDeposit()
                                        showDeposit = true
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = shapes.medium,
                                    colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                                ) {
                                    Text(stringResource(R.string.wallet_deposit))
                                }
                                // Withdraw only sets its flag and makes no view model call.
                                Button(
                                    onClick = {
                                        Log.d("WalletScreen", "Withdraw button clicked")
                                        showWithdraw = true
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = shapes.medium,
                                    colors = ButtonDefaults.buttonColors(containerColor = mirrorSecondary),
                                ) {
                                    Text("Withdraw")
                                }
                            }
                        }

                        item {
                            Text(
                                text = stringResource(R.string.wallet_history_title),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.padding(vertical = 24.dp),
                            )
                        }

                        // History List
                        if (hasLoaded && transactions.isEmpty()) {
                            // This branch runs only when loading is done and the list is empty. A
                            // non-empty list skips both empty branches and shows rows even while
                            // hasLoaded is false.
                            item {
                                Box(
                                    modifier = Modifier.fillMaxWidth().height(200.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        "No recent transactions",
                                        color = Color.Gray,
                                        fontSize = 13.sp,
                                    )
                                }
                            }
                        } else if (transactions.isEmpty()) {
                            // This branch runs when the list is empty and hasLoaded is still
                            // false, so the skeleton stands in for the history until the first
                            // load finishes.
                            item {
                                Box(modifier = Modifier.fillMaxWidth().height(200.dp)) {
                                    com.solrodor.app.ui.components.SkeletonCard()
                                }
                            }
                        } else {
                            // No key is given, so rows are identified by their position. The
                            // createdAt value goes through DateFormatHelper.formatIsoTimestamp,
                            // while the amount is passed as a raw Double and gets its sign from
                            // isDeposit.
                            items(transactions) { txn ->
                                TransactionItem(
                                    name = txn.description,
                                    time = DateFormatHelper.formatIsoTimestamp(txn.createdAt),
                                    amount = txn.amount,
                                    isDeposit = txn.isDeposit,
                                    status = txn.status,
                                )
                            }
                        }
                    }
                }

                // Snackbar
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
    }
}

/**
 * One history row from already formatted parts: incoming amounts get "+" and green, the others "-".
 */
@Composable
fun TransactionItem(name: String, time: String, amount: Double, isDeposit: Boolean, status: String) {
    // The left column is weighted 1f, so it takes whatever width is left after the amount column
    // is measured, which keeps the amount against the end edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Name and time stack on the left. A long name is limited to the width the weight leaves
        // it and does not push the amount away.
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(time, color = Color.Gray, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // With an amount of 25.0, a deposit shows "+25.00 USDT" in green and anything else
            // shows "-25.00 USDT" in white. Locale.US fixes the dot separator.
            Text(
                "${if (isDeposit) "+" else "-"}${String.format(Locale.US, "%.2f", amount)} USDT",
                color = if (isDeposit) Color.Green else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The status string is shown exactly as it is passed in, with no mapping or
            // formatting.
            Text(status, color = Color.Gray, fontSize = 11.sp)
        }
    }
}
