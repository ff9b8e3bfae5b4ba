package com.solrodor.app.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.room.withTransaction
import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.entities.NotificationEntity
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.models.NotificationReadRequest
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.utils.AppLifecycleObserver
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Notifications are stored locally and paged from the database; the server's list fills it
 * through [NotificationRemoteMediator]. Read flags are set locally first, then on the server.
 */
@Singleton
class NotificationRepository @Inject constructor(
    private val api: ApiService,
    private val database: MirrorDatabase,
    private val lifecycleObserver: AppLifecycleObserver
) {
    private val dao get() = database.notificationDao()

    /** Unread notifications of any type, for the profile badge. */
    val unreadCount: Flow<Int> get() = dao.getUnreadCount()

    /** Unread message requests, for the requests badge. */
    val messageRequestCount: Flow<Int> get() = dao.getMessageRequestCount()

    @OptIn(ExperimentalPagingApi::class)
    fun getNotificationsStream(): Flow<PagingData<NotificationEntity>> = Pager(
        config = PagingConfig(pageSize = PAGE_SIZE),
        remoteMediator = NotificationRemoteMediator(api, database),
        pagingSourceFactory = { dao.getNotificationsPagingSource() }
    ).flow

    /**
     * Stores the newest page of notifications, so the unread counts above take in what arrived
     * since the last fetch. Failures keep the stored rows.
     */
    suspend fun refreshUnreadCount() {
        try {
            val response = api.getNotifications()
            val notifications = response.body()?.notifications ?: return
            if (response.isSuccessful) dao.insertNotifications(notifications.map { it.toEntity() })
        } catch (e: Exception) {
            android.util.Log.w("NotificationRepository", "refreshUnreadCount failed: ${e.message}")
        }
    }

    /** [id] is the stored row's id; the server knows message requests by serverNotificationId. */
    suspend fun markAsRead(id: String) {
        val serverId = dao.getNotificationOnce(id)?.serverNotificationId ?: id
        dao.markAsRead(id)
        runCatching { api.markNotificationRead(NotificationReadRequest(id = serverId)) }
    }

    suspend fun markAllAsRead() {
        dao.markAllAsRead()
        runCatching { api.markNotificationRead(NotificationReadRequest(all = true)) }
    }

    /** Drops the signed-out user's notifications and paging keys. */
    suspend fun clearData() {
        database.withTransaction {
            dao.clearAll()
            database.notificationRemoteKeysDao().clearRemoteKeys()
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
