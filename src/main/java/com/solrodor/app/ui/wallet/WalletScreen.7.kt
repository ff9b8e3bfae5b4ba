package com.solrodor.app.ui.wallet

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrodor.app.R
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.data.models.WalletInfoResponse
import com.solrodor.app.data.models.WalletTransaction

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
    // Commas become dots so "75,5" parses as 75.5; this normalized text, not the parsed number, is
    // what gets passed on.
    val enteredAmount = withdrawAmountValue(amount).trim().replace(',', '.')
    val parsedAmount = enteredAmount.toDoubleOrNull()
    val enteredAddress = withdrawAddressValue(address)

    // "0x" followed by 40 hex digits
    if (enteredAddress.isBlank() || !enteredAddress.startsWith("0x") || enteredAddress.length != 42) {
        // The address is checked first, so a bad address is reported even when the amount is also
        // wrong; only one error shows at a time.
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_invalid_address))
        return
    }
    // A null result covers empty or non-numeric input, which is reported as below the minimum.
    // Both limits are inclusive: 50 and 300 pass.
    if (parsedAmount == null || parsedAmount < 50.0) {
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_min_amount))
        return
    }
    if (parsedAmount > 300.0) {
        setWithdrawError(
            errorMessage,
            context.getString(R.string.wallet_withdraw_error_max_amount, 300.toString())
        )
        return
    }

    // The balance is checked only after the limits, so 200 against a balance of 120 reports
    // insufficient balance.
    if (parsedAmount > balance) {
        setWithdrawError(errorMessage, context.getString(R.string.wallet_withdraw_error_insufficient_balance))
        return
    }
    // Clears any message left from an earlier failed attempt before submitting.
    setWithdrawError(errorMessage, null)
    onWithdraw(enteredAddress, enteredAmount)
}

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

private fun setWithdrawError(state: MutableState<String?>, value: String?) {
    state.value = value
}
