/*
 * Fills the notifications table from the server one page at a time for a Paging source over
 * NotificationEntity. A refresh fetches the first page and replaces both the notifications and
 * their remote keys. An append reads the stored nextKey of the last loaded notification and asks
 * for notifications before it; prepend never fetches. Each page's rows and keys are written in one
 * Room transaction, and IO or HTTP failures come back as MediatorResult.Error.
 */
package com.solrodor.app.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.entities.NotificationEntity
import com.solrodor.app.data.local.entities.NotificationRemoteKeys
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.network.ApiService
import java.io.IOException
import retrofit2.HttpException

/**
 * Pages `GET /notifications?before=` into the notifications table: every row of a page keeps the
 * last row's timestamp as the cursor of the next page.
 */
@OptIn(ExperimentalPagingApi::class)
class NotificationRemoteMediator(
    private val api: ApiService,
    private val database: MirrorDatabase
) : RemoteMediator<Int, NotificationEntity>() {

    override suspend fun load(loadType: LoadType, state: PagingState<Int, NotificationEntity>): MediatorResult {
        return try {
            // A null cursor requests the first page.
            val before = when (loadType) {
                LoadType.REFRESH -> null
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
                // Empty pages are skipped. If no row is loaded, the row has no key, or its nextKey
                // is null because the last page was reached, paging ends without a request.
                // Example: the last shown row has nextKey 1700, so the request is
                // getNotifications(1700).
                LoadType.APPEND -> state.pages.lastOrNull { it.data.isNotEmpty() }?.data?.lastOrNull()
                    ?.let { database.notificationRemoteKeysDao().remoteKeysNotificationId(it.id) }?.nextKey
                    ?: return MediatorResult.Success(endOfPaginationReached = true)
            }
            val response = api.getNotifications(before)
            // A non-2xx reply becomes an HttpException, which the catch below returns as an Error.
            if (!response.isSuccessful) throw HttpException(response)
            val notifications = response.body()?.notifications ?: emptyList()
            // A missing body counts as an empty page and ends pagination.
            val end = notifications.isEmpty()
            database.withTransaction {
                // Clearing inside the same transaction as the insert keeps observers from seeing
                // an empty table between the two steps.
                if (loadType == LoadType.REFRESH) {
                    database.notificationRemoteKeysDao().clearRemoteKeys()
                    database.notificationDao().clearAll()
                }
                val entities = notifications.map { it.toEntity() }
                // Example: a page with timestamps 500, 400 and 300 gives nextKey 300 to all three
                // rows. last() cannot throw, because an empty page took the null branch.
                val nextKey = if (end) null else notifications.last().timestamp
                database.notificationRemoteKeysDao().insertAll(entities.map { NotificationRemoteKeys(it.id, null, nextKey) })
                database.notificationDao().insertNotifications(entities)
            }
            MediatorResult.Success(endOfPaginationReached = end)
        } catch (e: IOException) {
            MediatorResult.Error(e)
        } catch (e: HttpException) {
            MediatorResult.Error(e)
        }
    }
}
