/*
 * Keeps the Media Card status in a StateFlow and activates the card by debiting the wallet before
 * calling the server. Activation takes the debit locally and restores the previous balance if the
 * request throws or returns no body. On success it publishes a status built from the activation
 * reply, then applies the server's balance. clearData puts the status back to null.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.MediaCardActivateResponse
import com.solrodor.app.data.models.MediaCardStatusResponse
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.parseApiError
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repositorio de la Media Card.
 * Consulta su estado y la activa descontando el precio del saldo de forma optimista.
 */
@Singleton
class MediaCardRepository @Inject constructor(
    private val api: ApiService,
    private val walletRepository: WalletRepository
) {
    private val _mediaCardStatus = MutableStateFlow<MediaCardStatusResponse?>(null)
    val mediaCardStatus: StateFlow<MediaCardStatusResponse?> = _mediaCardStatus.asStateFlow()

    /**
     * Returns the status to its initial null, the same state as before any fetch.
     */
    fun clearData() { _mediaCardStatus.value = null }

    suspend fun getMediaCardStatus(): MediaCardStatusResponse {
        val response = api.getMediaCardStatus()
        if (!response.isSuccessful || response.body() == null)
            throw ApiException(parseApiError(response))
        val result = response.body()!!
        // Each successful fetch replaces the cached status that observers see.
        _mediaCardStatus.value = result
        return result
    }

    suspend fun activateMediaCard(priceUSDT: Double = 5.0): MediaCardActivateResponse {
        // The price is turned into thousandths, so 5.0 becomes 5000. A zero or negative result
        // skips the debit and leaves previousBalance null.
        val priceMilli = Math.round(priceUSDT * 1000.0)
        val previousBalance = if (priceMilli > 0)
            walletRepository.updateBalanceOptimistically(priceMilli)
        else null

        val response = try {
            api.activateMediaCard()
        } catch (e: Exception) {
            // The balance is restored before rethrowing, so a network failure does not leave the
            // local balance debited.
            walletRepository.restoreBalance(previousBalance)
            throw e
        }
        if (!response.isSuccessful || response.body() == null) {
            walletRepository.restoreBalance(previousBalance)
            throw ApiException(parseApiError(response))
        }
        val result = response.body()!!

        // The status is copied from the activation reply, so observers update without a second
        // status request.
        _mediaCardStatus.value = MediaCardStatusResponse(
            active         = result.active,
            postsRemaining = result.postsRemaining,
            postsTotal     = result.postsTotal,
            activatedAt    = result.activatedAt,
            cycleStartAt   = result.cycleStartAt,
            nextRefreshAt  = result.nextRefreshAt
        )
        // This runs last and replaces the optimistic debit with the server's figure.
        walletRepository.applyServerBalance(result.newBalanceMilli)
        return result
    }

}
