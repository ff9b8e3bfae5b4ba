/*
 * Keeps one in-memory copy of the server's wallet info, derives milli and decimal balance streams
 * from it, and mirrors transaction history into a local table. A successful wallet fetch replaces
 * the cached value and upserts its recent transactions. Deposits, withdrawals and socket frames
 * write server balances into that same value by copying it. A withdrawal deducts the balance
 * locally before the request, then restores the pre-deduction snapshot or refreshes from the
 * server if the request fails. Wallet-info refreshes stop when signed out, and a new session
 * clears the cache.
 */
package com.solrodor.app.data.repository

import android.util.Log
import com.solrodor.app.data.local.PreferenceStorage
import com.solrodor.app.data.local.dao.WalletDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.DepositAddressChallengeRequest
import com.solrodor.app.data.models.DepositAddressChallengeResponse
import com.solrodor.app.data.models.DepositAddressVerifyRequest
import com.solrodor.app.data.models.DepositInitResponse
import com.solrodor.app.data.models.DepositVerifyRequest
import com.solrodor.app.data.models.DepositVerifyResponse
import com.solrodor.app.data.models.ParsedApiError
import com.solrodor.app.data.models.SimpleSuccessResponse
import com.solrodor.app.data.models.WalletInfoResponse
import com.solrodor.app.data.models.WalletTransaction
import com.solrodor.app.data.models.WithdrawRequest
import com.solrodor.app.data.models.WithdrawResponse
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.parseApiError
import com.solrodor.app.utils.SessionManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@Singleton
class WalletRepository @Inject constructor(
    private val api: ApiService,
    private val walletDao: WalletDao,
    private val sessionManager: SessionManager,
    private val preferenceStorage: PreferenceStorage
) {
    /**
     * SupervisorJob keeps one failed launched refresh from cancelling the scope. The eager balance
     * collectors and later silent refreshes depend on that scope staying alive.
     */
    private val scope = CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Null means nothing is loaded or the cache was cleared. Both balance flows then report 0.
     */
    private val _walletInfoFlow = MutableStateFlow<WalletInfoResponse?>(null)
    val walletInfoFlow: StateFlow<WalletInfoResponse?> = _walletInfoFlow.asStateFlow()

    /** MilliUSDT balance, shared eagerly */
    val balanceFlow: StateFlow<Long> = _walletInfoFlow
        .map { it?.let { w -> Math.round(w.balanceUSDT * 1000.0) } ?: 0L }
        .stateIn(scope, SharingStarted.Eagerly, 0L)

    /** Double balance, shared eagerly */
    val balanceUSDTFlow: StateFlow<Double> = _walletInfoFlow
        .map { it?.balanceUSDT ?: 0.0 }
        .stateIn(scope, SharingStarted.Eagerly, 0.0)

    /** Locally stored transactions as domain models */
    val transactionsFlow: Flow<List<WalletTransaction>> = walletDao
        .getAllTransactionsFlow()
        .map { entities -> entities.map { it.toDomain() } }

    // ── Wallet Info ──────────────────────────────────────────────────────────

    @Throws(ApiException::class)
    suspend fun getWalletInfo(forceRefresh: Boolean = false): WalletInfoResponse {
        // A cached value is returned without any network call unless forceRefresh is set. Any
        // earlier refresh or balance patch therefore shows up here.
        val cached = _walletInfoFlow.value
        if (!forceRefresh && cached != null) return cached
        return refreshWalletInfo()
    }

    /** Fire-and-forget background refresh; does nothing when signed out. */
    fun refreshWalletInfoSilently() {
        if (!sessionManager.isLoggedIn()) return
        // Runs in the repository's own scope, so it outlives the caller. Failures are only logged,
        // never rethrown.
        scope.launch {
            try { refreshWalletInfo() } catch (e: Exception) {
                Log.e("WalletRepository", "Silent wallet refresh failed: ${e.message}")
            }
        }
    }

    // Prevents overlapping getWalletInfo calls during a refresh window
    private val refreshMutex = kotlinx.coroutines.sync.Mutex()

    @Throws(ApiException::class)
    suspend fun refreshWalletInfo(): WalletInfoResponse {
        // Never hit the network when signed out.
        if (!sessionManager.isLoggedIn()) {
            // Clearing first drops both derived balances to 0 before the exception reaches the
            // caller.
            _walletInfoFlow.value = null
            throw Exception("User is signed out")
        }
        // The lock is taken after the login check, so signed-out calls never wait. Concurrent
        // refreshes run one after another, and each still makes its own request.
        refreshMutex.lock()
        try {
            val response = api.getWalletInfo()
            if (response.isSuccessful && response.body() != null) {
                val info = response.body()!!
                // Only write after confirming success — never overwrite with null on failure
                _walletInfoFlow.value = info
                // Persist recent transactions locally
                if (info.recentTransactions.isNotEmpty()) {
                    walletDao.upsertTransactions(info.recentTransactions.map { it.toEntity() })
                }
                return info
            }
            // A failed status or empty body becomes an ApiException. The catch below logs and
            // rethrows it, and the cached info stays as it was.
            throw ApiException(response.parseApiError())
        } catch (e: Exception) {
            Log.e("WalletRepository", "getWalletInfo error: ${e.message}")
            throw e
        } finally {
            // Unlocking in finally releases the mutex on success, API errors and network
            // exceptions alike.
            refreshMutex.unlock()
        }
    }

    // Optimistically deducts [deductionMilli] locally and returns the previous balance snapshot
    // (in milli) so the caller can revert on failure.
    fun updateBalanceOptimistically(deductionMilli: Long): Long? {
        // Returns null for a non-positive deduction or an empty cache. A later
        // restoreBalance(null) then only refreshes.
        if (deductionMilli <= 0L) return null
        val current = _walletInfoFlow.value ?: return null
        // Example: 12.3456 USDT rounds to 12346 milli. Deducting 5000 leaves 7346, which is stored
        // as 7.346. The method returns 12346 for a later restore, and results below zero are
        // clamped to 0.
        val currentMilli = (current.balanceUSDT * 1000.0).let { Math.round(it) }
        val newMilli = (currentMilli - deductionMilli).coerceAtLeast(0L)
        _walletInfoFlow.value = current.copy(balanceUSDT = newMilli.toDouble() / 1000.0)
        return currentMilli
    }

    // Applies a server-authoritative milli balance. If it is null or nothing is cached,
    // triggers a background refresh to get the real balance.
    fun applyServerBalance(newBalanceMilli: Long?) {
        // With no server value, or no cached info to copy into, the full wallet info is fetched
        // instead.
        if (newBalanceMilli == null) {
            refreshWalletInfoSilently()
            return
        }
        val current = _walletInfoFlow.value ?: run {
            refreshWalletInfoSilently()
            return
        }
        // Example: 7346 milli is stored as 7.346 USDT. All other cached fields are kept.
        _walletInfoFlow.value = current.copy(balanceUSDT = newBalanceMilli.toDouble() / 1000.0)
    }

    // Restores the balance after a failed optimistic deduction (milli snapshot from above).
    fun restoreBalance(previousMilli: Long?) {
        // The snapshot is only applied when info is still cached. The silent refresh below runs
        // either way while logged in.
        previousMilli?.let { snap ->
            _walletInfoFlow.value?.let { current ->
                _walletInfoFlow.value = current.copy(balanceUSDT = snap.toDouble() / 1000.0)
            }
        }
        // Always refresh to sync with server
        refreshWalletInfoSilently()
    }

    // ── Deposit ──────────────────────────────────────────────────────────────

    @Throws(ApiException::class)
    suspend fun initDeposit(): DepositInitResponse {
        // The deposit calls share one pattern: a successful non-empty body is returned as is, and
        // anything else becomes an ApiException with the parsed error.
        val response = api.initDeposit()
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(response.parseApiError())
    }

    @Throws(ApiException::class)
    suspend fun getDepositAddressChallenge(address: String): DepositAddressChallengeResponse {
        val response = api.getDepositAddressChallenge(DepositAddressChallengeRequest(address))
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(response.parseApiError())
    }

    @Throws(ApiException::class)
    suspend fun verifyDepositAddress(address: String, signature: String): SimpleSuccessResponse {
        val response = api.verifyDepositAddress(DepositAddressVerifyRequest(address, signature))
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(response.parseApiError())
    }

    @Throws(ApiException::class)
    suspend fun verifyDeposit(txHash: String): DepositVerifyResponse {
        val response = api.verifyDeposit(DepositVerifyRequest(txHash))
        if (response.isSuccessful && response.body() != null) {
            val result = response.body()!!
            // Only a successful verification touches the balance. A missing newBalanceMilli falls
            // back to a silent refresh.
            if (result.success) applyServerBalance(result.newBalanceMilli)
            return result
        }
        throw ApiException(response.parseApiError())
    }

    // ── Withdraw ─────────────────────────────────────────────────────────────

    @Throws(ApiException::class)
    suspend fun withdraw(
        toAddress: String,
        amount: String,
        requestId: String? = null
    ): WithdrawResponse {
        // Example: "2.5" becomes 2500 milli. Unparsable or non-positive input gives no optimistic
        // deduction and a null snapshot.
        val amountMilli = (amount.toDoubleOrNull() ?: 0.0).let { Math.round(it * 1000.0) }
        val snapshotMilli = if (amountMilli > 0L) updateBalanceOptimistically(amountMilli) else null
        // A thrown network error puts back the snapshot before propagating.
        val response = try {
            api.withdraw(WithdrawRequest(toAddress, amount, requestId))
        } catch (e: Exception) {
            restoreBalance(snapshotMilli)
            throw e
        }
        // A 409 with DUPLICATE_REQUEST is treated as an accepted earlier request. The stored
        // request id is cleared, info and transactions are re-fetched from the server, and a bare
        // success is returned. Other 409 codes fall through to the generic failure path.
        if (response.code() == 409) {
            val err = response.parseApiError()
            if (err.code == "DUPLICATE_REQUEST") {
                preferenceStorage.clearInFlightWithdrawRequestId()
                refreshWalletInfo()
                getWalletTransactions(forceRefresh = true)
                return WithdrawResponse(success = true)
            }
        }
        if (response.isSuccessful && response.body() != null) {
            val result = response.body()!!
            // The in-flight id is cleared as soon as any parsed reply arrives, whether it reports
            // success or not.
            preferenceStorage.clearInFlightWithdrawRequestId()
            if (result.success) {
                applyServerBalance(result.newBalanceMilli)
                return result
            }
            // Backend returned success=false with a structured reason/code — revert optimistic update
            restoreBalance(snapshotMilli)
            // The code and reason fall back to fixed defaults. Limit details are added to the
            // extras map only when the server sent them.
            throw ApiException(ParsedApiError(
                result.code ?: "WITHDRAWAL_FAILED",
                result.reason ?: "Withdrawal failed. Please try again.",
                mutableMapOf<String, Any>().apply {
                    result.weeklyLimitUsdt?.let { put("weeklyLimitUsdt", it) }
                    result.remainingUsdt?.let { put("remainingUsdt", it) }
                    result.resetsAt?.let { put("resetsAt", it) }
                }
            ))
        }
        // An error status or empty body also clears the id, restores the snapshot and throws the
        // parsed error.
        preferenceStorage.clearInFlightWithdrawRequestId()
        restoreBalance(snapshotMilli)
        throw ApiException(response.parseApiError())
    }

    // ── Transactions ─────────────────────────────────────────────────────────

    suspend fun getWalletTransactions(forceRefresh: Boolean = false): List<WalletTransaction> {
        // Example: newest 1000 and oldest pending 800 give since 799. With no pending rows since
        // is 999, and with an empty table it is null, meaning a full fetch. The minus one
        // re-fetches the boundary rows, and upserting makes those repeats harmless.
        val newest = walletDao.getNewestTimestamp()
        val oldestPending = walletDao.getOldestPendingTimestamp()
        val since = if (newest == null) null
        else if (oldestPending != null) minOf(newest, oldestPending) - 1
        else newest - 1

        // The network is used only when forced or when nothing is stored. Sync failures are
        // logged, and local rows are still returned.
        if (forceRefresh || newest == null) {
            try {
                val response = api.getWalletTransactions(since)
                if (response.isSuccessful && response.body() != null) {
                    val incoming = response.body()!!.transactions
                    if (incoming.isNotEmpty()) {
                        walletDao.upsertTransactions(incoming.map { it.toEntity() })
                    }
                }
            } catch (e: Exception) {
                Log.e("WalletRepository", "Failed to sync transactions: ${e.message}")
            }
        }

        // The result always comes from the database, so it includes rows stored by earlier syncs
        // and wallet refreshes.
        return walletDao.getAllTransactions().map { it.toDomain() }
    }

    fun clearCache() {
        // Observers of both balance flows see 0 until the next fetch.
        _walletInfoFlow.value = null
    }

    /** A payment in [chatId] settled over the chat socket; its balance is the server's. */
    fun handleTokenUpdate(chatId: String?, payload: WsFrame.TokenPayload) {
        Log.d("WalletRepository", "Token update for chat $chatId")
        // chatId is only logged. The balance handling matches handleTokenBalance.
        applyServerBalance(payload.newBalanceMilli)
    }

    /** The chat socket pushed the current balance. */
    fun handleTokenBalance(payload: WsFrame.TokenPayload) {
        applyServerBalance(payload.newBalanceMilli)
    }

    /**
     * Without this, getWalletInfo would serve the previous session's cached wallet after a new
     * sign-in.
     */
    init {
        // Drop cached wallet info whenever a new session starts
        sessionManager.registerOnNewSessionListener {
            clearCache()
        }
    }
}
