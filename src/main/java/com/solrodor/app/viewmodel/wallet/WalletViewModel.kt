/*
 * Gives the UI wallet data and wallet actions. It mirrors repository flows, loads wallet info and
 * transactions once or when forced, and runs the deposit address check, deposit verification and
 * withdrawal. Each action runs in viewModelScope and reports through LiveData: a busy flag set at
 * the start and cleared in finally, a success or result field, and failures passed to handleError,
 * which sets error or isOffline. The deposit steps run in order: getDepositChallenge yields a
 * message, verifyDepositAddress takes the address with a signature and on success starts
 * initDeposit, and verifyDeposit then triggers refresh.
 */
package com.solrodor.app.viewmodel.wallet

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.R
import com.solrodor.app.data.local.PreferenceStorage
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.data.models.WalletInfoResponse
import com.solrodor.app.data.models.WalletTransaction
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.network.NoInternetException
import com.solrodor.app.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject

/**
 * The injected context is the application context, used only for string resources and for
 * ErrorMapper formatting.
 */
@HiltViewModel
class WalletViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    private val preferenceStorage: PreferenceStorage,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Expose repository flows to observe
    val walletInfoState: StateFlow<WalletInfoResponse?> = walletRepository.walletInfoFlow
    /**
     * These StateFlows belong to the repository, so any other holder of the same repository sees
     * the same values.
     */
    val balanceFlow: StateFlow<Long?> = walletRepository.balanceFlow
    val balanceUSDTFlow: StateFlow<Double?> = walletRepository.balanceUSDTFlow
    
    // Live data for other events
    val walletInfo = MutableLiveData<WalletInfoResponse?>()
    val depositInit = MutableLiveData<DepositInitResponse?>()
    val depositChallenge = MutableLiveData<String?>()
    val addressVerificationSuccess = MutableLiveData<Boolean>()
    val depositVerificationSuccess = MutableLiveData<Boolean>()
    val withdrawalSuccess = MutableLiveData<Boolean>()
    val transactions = MutableLiveData<List<WalletTransaction>?>()
    val error = MutableLiveData<String?>()
    val loading = MutableLiveData<Boolean>()
    val isVerifying = MutableLiveData<Boolean>()
    val isWithdrawing = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val isOffline = MutableLiveData<Boolean>()

    init {
        // Mirror the repository's transactions flow into the live data
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope. postValue delivers on the main
            // thread later, so transactions.value may still read null right after an emission is
            // posted.
            walletRepository.transactionsFlow.collect { txList ->
                transactions.postValue(txList)
            }
        }
        // Initial load; each loader skips when its data is already present.
        loadWallet(forceRefresh = false)
        // Both loaders launch separate coroutines, so wallet info and transactions are fetched at
        // the same time.
        loadTransactions(forceRefresh = false)
    }

    /** Forces a reload even if data is already present. */
    fun refresh() {
        // The flags are set with value, so refresh must be called on the main thread. The finally
        // block of whichever loader ends first clears isRefreshing.
        isOffline.value = false
        isRefreshing.value = true
        loadWallet(forceRefresh = true)
        loadTransactions(forceRefresh = true)
    }

    /**
     * Loads data only if it is missing.
     */
    fun onScreenStarted() {
        loadWallet(forceRefresh = false)
        loadTransactions(forceRefresh = false)
    }

    fun loadWallet(forceRefresh: Boolean = false) = viewModelScope.launch {
        // The repository's wallet info flow decides whether data is already present.
        if (!forceRefresh && walletRepository.walletInfoFlow.value != null) {
            // Have data already; do nothing on silent refresh.
            return@launch
        }

        // On a forced reload with cached info, loading stays unchanged and only isRefreshing shows
        // progress; loading turns true only when no info is held yet.
        val hasInMemory = walletRepository.walletInfoFlow.value != null
        if (!hasInMemory) loading.value = true
        try {
            val response = walletRepository.getWalletInfo(forceRefresh)
            walletInfo.postValue(response)
            isOffline.value = false
            // Also publish the recent transactions contained in the wallet info.
            if (response.recentTransactions.isNotEmpty()) {
                transactions.postValue(response.recentTransactions)
            }
        } catch (e: Exception) {
            // With cached info present, a failed reload is silent and the screen keeps the stale
            // data. With no cached info, the user sees the error or the offline state.
            if (walletRepository.walletInfoFlow.value == null) handleError(e)
        } finally {
            loading.value = false
            isRefreshing.value = false
        }
    }

    /**
     * Unlike loadWallet, the presence check reads this ViewModel's LiveData, not the repository
     * flow.
     */
    fun loadTransactions(forceRefresh: Boolean = false) = viewModelScope.launch {
        // Skip when transactions are already loaded unless forced.
        if (!forceRefresh && transactions.value != null) {
            return@launch
        }

        val hasInMemory = transactions.value != null
        if (!hasInMemory) loading.value = true
        try {
            val txList = walletRepository.getWalletTransactions(forceRefresh)
            transactions.postValue(txList)
            isOffline.value = false
        } catch (e: Exception) {
            if (transactions.value == null) handleError(e)
        } finally {
            loading.value = false
            isRefreshing.value = false
        }
    }

    /**
     * No busy flag is set here, and a failure still goes through handleError.
     */
    fun initDeposit() = viewModelScope.launch {
        try {
            val response = walletRepository.initDeposit()
            depositInit.postValue(response)
            isOffline.value = false
        } catch (e: Exception) {
            handleError(e)
        }
    }

    fun getDepositChallenge(address: String) = viewModelScope.launch {
        loading.value = true
        try {
            val response = walletRepository.getDepositAddressChallenge(address)
            depositChallenge.postValue(response.message) // Extract message from response
            isOffline.value = false
        } catch (e: Exception) {
            handleError(e)
        } finally {
            loading.value = false
        }
    }

    fun verifyDepositAddress(address: String, signature: String) = viewModelScope.launch {
        isVerifying.postValue(true)
        try {
            val response = walletRepository.verifyDepositAddress(address, signature)
            // initDeposit starts as its own coroutine, so isVerifying turns false before the
            // deposit info arrives in depositInit.
            if (response.success) {
                addressVerificationSuccess.postValue(true)
                // Fetch the deposit info now that the address is verified
                initDeposit()
            } else {
                error.postValue("Address verification failed. Please try again.")
            }
            isOffline.value = false
        } catch (e: Exception) {
            handleError(e)
        } finally {
            isVerifying.postValue(false)
        }
    }

    fun verifyDeposit(txHash: String) = viewModelScope.launch {
        isVerifying.postValue(true)
        try {
            val response = walletRepository.verifyDeposit(txHash)
            isOffline.value = false
            // On success, refresh reloads both wallet info and transactions with forceRefresh true
            // and clears isOffline first.
            if (response.success) {
                depositVerificationSuccess.postValue(true)
                // Force a fresh wallet + transactions fetch so the new balance appears
                refresh()
            } else if (response.pending) {
                // Progress text is built only when both counts are present. For example,
                // confirmations 3 and required 12 give "Waiting for confirmations (3/12)";
                // otherwise the server reason or a default is used. It is posted to error.
                val pendingMessage =
                    if (response.confirmations != null && response.required != null) {
                        "Waiting for confirmations (${response.confirmations}/${response.required})"
                    } else {
                        response.reason ?: "Waiting for more confirmations before crediting this deposit"
                    }
                error.postValue(pendingMessage)
            } else {
                error.postValue(response.reason ?: "Deposit verification failed. Please try again.")
            }
        } catch (e: Exception) {
            handleError(e)
        } finally {
            isVerifying.postValue(false)
        }
    }

    fun withdraw(to: String, amount: String) = viewModelScope.launch {
        // Client-side limits: at least 50 and at most 300 USDT per withdrawal.
        val amountInt = amount.toDoubleOrNull()
        // A non-numeric amount becomes null and gets the minimum message. For example, "49.99" is
        // rejected, "50" and "300" pass, and "300.01" hits the maximum check. The repository still
        // gets the original amount string, not the parsed Double.
        if (amountInt == null || amountInt < 50.0) {
            error.postValue("Minimum withdrawal is 50 USDT")
            return@launch
        }
        if (amountInt > 300.0) {
            error.postValue(context.getString(R.string.wallet_withdraw_error_max_amount, "300"))
            return@launch
        }

        // Validation failures return before this line, so isWithdrawing is never raised for them.
        isWithdrawing.postValue(true)
        try {
            // Reuse the in-flight request id so a retry can't double-withdraw.
            val requestId =
                preferenceStorage.getInFlightWithdrawRequestId()
                    ?.takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString().also { preferenceStorage.saveInFlightWithdrawRequestId(it) }

            // The id is stored before the network call, so a retry after a failure or a process
            // restart sends the same id.
            val response = walletRepository.withdraw(to, amount, requestId)
            isOffline.value = false
            if (response.success) {
                withdrawalSuccess.postValue(true)
            } else {
                error.postValue(response.reason ?: "Withdrawal failed. Please try again.")
            }
        } catch (e: Exception) {
            handleError(e)
        } finally {
            isWithdrawing.postValue(false)
        }
    }

    /**
     * It writes with value, so it needs the main thread. viewModelScope dispatches on Main by
     * default, which keeps the calls from the coroutines above on that thread.
     */
    private fun handleError(e: Exception) {
        when (e) {
            is NoInternetException -> {
                // An offline failure only sets the flag and leaves error unchanged.
                isOffline.value = true
            }
            is ApiException -> {
                // A blank or missing exception message falls through to the generic text in the
                // else branch.
                error.value = ErrorMapper.getFormattedMessage(context, e.error)
            }
            else -> error.value = e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
        }
    }
}
