/*
 * Holds the gift screen's state: the grouped gift catalog, received gifts, and wallet balances
 * passed through from the wallet repository. Construction triggers a refresh, which loads received
 * gifts and asks the wallet repository to refresh quietly. Each action launches a coroutine in
 * viewModelScope and sets the shared loading flag. Failures go to error, using ErrorMapper's text
 * for ApiException and the raw message otherwise. A claim stores the sender metadata, publishes
 * the response and reloads received gifts. clearActionStates resets the one-shot results once the
 * UI has handled them.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.ClaimGiftResponse
import com.solrodor.app.data.models.GiftCatalogItem
import com.solrodor.app.data.models.ReceivedGiftDto
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.repository.GiftRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GiftListViewModel @Inject constructor(
    private val giftRepository: GiftRepository,
    private val walletRepository: WalletRepository,
    private val profileRepository: ProfileRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Wallet streams come straight from the repository; loadWalletBalance only asks it to refresh
     * them.
     */
    val walletInfo = walletRepository.walletInfoFlow
    val balanceFlow = walletRepository.balanceFlow
    val balanceUSDTFlow = walletRepository.balanceUSDTFlow

    /**
     * Each pair is a category name and its items, in the order the catalog load sorts them.
     */
    val groupedCatalog = MutableLiveData<List<Pair<String, List<GiftCatalogItem>>>>()
    val receivedGifts = MutableLiveData<List<ReceivedGiftDto>>()
    val claimSuccess = MutableLiveData<ClaimGiftResponse?>()
    
    // Метадані джерела останнього клейму
    val lastClaimedFromUser = MutableLiveData<Triple<String?, String?, String?>?>()
    val sendSuccess = MutableLiveData<Boolean>()
    val error = MutableLiveData<String?>()
    /**
     * Shared by every action here; each one's finally block sets it back to false.
     */
    val loading = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()

    init {
        refresh(isManual = false)
    }

    fun refresh(isManual: Boolean = true) {
        // A manual refresh shows isRefreshing instead of loading, and loadReceivedGifts clears
        // both flags in its finally block.
        if (isManual) isRefreshing.value = true
        loadReceivedGifts(isManual)
        loadWalletBalance()
    }

    fun loadWalletBalance() {
        walletRepository.refreshWalletInfoSilently()
    }

    fun loadCatalog() {
        loading.value = true
        viewModelScope.launch {
            try {
                // 1. Fetch all items
                val items = giftRepository.getGiftCatalog()
                
                // 2. Group by category (parsing from path /gift/{category}/{file})
                val grouped = items.groupBy { item ->
                    val parts = item.image.split("/")
                    // Якщо формат /gift/cat/file -> parts[2] буде кат. 
                    parts.getOrNull(2) ?: "other"
                }
                
                // 3. Sort groups by the price of their first item (cheapest first)
                val sortedGrouped = grouped.entries
                    .sortedBy { (_, list) -> list.firstOrNull()?.price ?: Double.MAX_VALUE }
                    .map { it.toPair() }
                    
                // The category is the third segment of the image path: "/gift/roses/a.png" splits
                // into "", "gift", "roses" and "a.png", giving "roses". A path with fewer segments
                // goes to "other". Groups are ordered by the price of their first item, and items
                // keep the repository order within each group.
                groupedCatalog.value = sortedGrouped
            } catch (e: Exception) {
                // An ApiException becomes a localized message; any other exception shows its own
                // message, which may be null.
                error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message
                }
            } finally {
                loading.value = false
            }
        }
    }

    fun loadReceivedGifts(isManualRefresh: Boolean = false) {
        // On a manual refresh, loading is left alone so only the pull indicator shows.
        if (!isManualRefresh) loading.value = true
        viewModelScope.launch {
            try {
                val items = giftRepository.getReceivedGifts()
                receivedGifts.value = items
            } catch (e: Exception) {
                error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message
                }
            } finally {
                // Both flags are cleared whichever caller set them, including a claim that handed
                // its loading state over.
                loading.value = false
                isRefreshing.value = false
            }
        }
    }

    fun sendGift(toUid: String, type: String, priceUSDT: Double = 0.0) {
        loading.value = true
        viewModelScope.launch {
            try {
                // The profile refreshes only after the send succeeds; if that refresh throws,
                // sendSuccess is not set even though the gift went out.
                giftRepository.sendGift(toUid, type, priceUSDT)
                // Оновлюємо гроші після надсилання
                profileRepository.refreshProfile()
                sendSuccess.value = true
            } catch (e: Exception) {
                error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message
                }
            } finally {
                loading.value = false
            }
        }
    }

    fun claimGift(
        giftId: String, 
        fromUsername: String? = null, 
        fromAvatarUrl: String? = null, 
        fromGoogleAvatarUrl: String? = null
    ) {
        loading.value = true
        viewModelScope.launch {
            // Once loadReceivedGifts has been launched, it owns the loading flag and clears it
            // when its own coroutine finishes. This flag stops the claim's finally block from
            // clearing it early.
            var reloadStarted = false
            try {
                // 1. Виклик репозиторія
                val response = giftRepository.claimGift(giftId)
                
                // 2. Запамʼятовуємо відправника
                lastClaimedFromUser.value = Triple(fromUsername, fromAvatarUrl, fromGoogleAvatarUrl)
                
                // 3. Сигналізуємо про успіх
                claimSuccess.value = response
                
                // 4. Оновлюємо список отриманих подарунків
                loadReceivedGifts()
                reloadStarted = true
            } catch (e: Exception) {
                error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message
                }
            } finally {
                // If the claim fails, no reload runs, so loading is cleared here instead.
                if (!reloadStarted) loading.value = false
            }
        }
    }

    /**
     * LiveData keeps its last value, so these are reset to keep a returning observer from acting
     * on an old result; lastClaimedFromUser is left as it is.
     */
    fun clearActionStates() {
        claimSuccess.value = null
        sendSuccess.value = false
        error.value = null
    }
}
