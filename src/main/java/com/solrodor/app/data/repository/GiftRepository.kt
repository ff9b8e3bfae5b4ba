package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.ClaimGiftResponse
import com.solrodor.app.data.models.GiftCatalogItem
import com.solrodor.app.data.models.GiftDto
import com.solrodor.app.data.models.GiftSummaryResponse
import com.solrodor.app.data.models.ReceivedGiftDto
import com.solrodor.app.data.models.SendGiftRequest
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.parseApiError
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repositorio de regalos. Gestiona el catálogo, envío, bandeja de recepción, reclamo y resumen.
 * Los envíos con precio en USDT descuentan el saldo de forma optimista y luego aplican
 * el saldo devuelto por el servidor.
 */
@Singleton
class GiftRepository @Inject constructor(
    private val api: ApiService,
    private val walletRepository: WalletRepository
) {
    /** Carga el catálogo de regalos desde el servidor */
    suspend fun getGiftCatalog(): List<GiftCatalogItem> {
        val response = api.getGiftCatalog()
        if (!response.isSuccessful || response.body() == null) {
            throw ApiException(parseApiError(response))
        }
        return response.body()!!.gifts
    }

    /**
     * Envía un regalo aplicando saldo optimísticamente.
     * @param toUid      UID del receptor
     * @param type       ID del regalo del catálogo
     * @param priceUSDT  precio en USDT; si es >0 se descuenta del saldo local antes de llamar al servidor
     * @return           [GiftDto] del regalo creado en el servidor
     */
    suspend fun sendGift(
        toUid:     String,
        type:      String,
        priceUSDT: Double = 0.0
    ): GiftDto {
        // Price converted to thousandths of a USDT, rounded to the nearest unit: 2.75 becomes
        // 2750. A zero or negative price skips the local debit.
        val priceMilli = Math.round(priceUSDT * 1000.0)

        // Aplicar débito optimístico antes de llamar al servidor (rollback si falla)
        val previousBalance = if (priceMilli > 0)
            // Holds the balance from before the debit so a failed send can roll it back; null when
            // nothing was debited.
            walletRepository.updateBalanceOptimistically(priceMilli)
        else null

        // Any exception, coroutine cancellation included, restores the balance and is then
        // rethrown unchanged.
        val response = try {
            api.sendGift(SendGiftRequest(toUid = toUid, type = type))
        } catch (e: Exception) {
            walletRepository.restoreBalance(previousBalance)
            throw e
        }
        // A successful response without a gift counts as a failure and is rolled back too.
        if (!response.isSuccessful || response.body()?.gift == null) {
            walletRepository.restoreBalance(previousBalance)
            throw ApiException(parseApiError(response))
        }
        // The check above guarantees that the body and its gift are non-null here.
        val result = response.body()!!
        // Confirmar saldo con el valor autoritativo del servidor
        walletRepository.applyServerBalance(result.newBalanceMilli)
        return result.gift!!
    }

    /** Carga la bandeja de regalos recibidos con paginación por cursor */
    suspend fun getReceivedGifts(before: Long? = null): List<ReceivedGiftDto> {
        val response = api.getReceivedGifts(before)
        if (!response.isSuccessful || response.body() == null) {
            throw ApiException(parseApiError(response))
        }
        return response.body()!!
    }

    /**
     * Reclama un regalo recibido.
     * @return [ClaimGiftResponse] devuelto por el servidor
     */
    suspend fun claimGift(giftId: String): ClaimGiftResponse {
        val response = api.claimGift(giftId)
        if (!response.isSuccessful || response.body() == null) {
            throw ApiException(parseApiError(response))
        }
        return response.body()!!
    }

    /** Carga el resumen de regalos de un usuario */
    suspend fun fetchGiftSummary(uid: String): Result<GiftSummaryResponse> =
        try {
            // Unlike the other calls, errors come back inside the Result instead of being thrown,
            // cancellation included.
            val response = api.getGiftSummary(uid)
            if (response.isSuccessful && response.body() != null)
                Result.success(response.body()!!)
            else
                Result.failure(ApiException(parseApiError(response)))
        } catch (e: Exception) {
            Result.failure(e)
        }
}
