/*
 * Registers this device's Firebase Messaging token with the backend through a WorkManager job. The
 * companion's enqueue fetches the current token asynchronously, packs it into input data and
 * schedules a unique one-time request. doWork reads the token back and stops when the user is
 * logged out. It also skips the network call when the same token was synced within the last day;
 * otherwise it calls the repository. Success records the registration in preference storage, which
 * the next run's skip check reads back.
 */
package com.solrodor.app.push

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.solrodor.app.data.local.PreferenceStorage
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.ChatRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first

@HiltWorker
class DeviceTokenRegistrationWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val repository: ChatRepository,
    private val preferenceStorage: PreferenceStorage,
    private val authTokenStore: AuthTokenStore
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing token fails permanently, because a retry would receive the same input data.
        val token = inputData.getString(KEY_TOKEN) ?: return Result.failure()
        
        // 0. Check if logged in before proceeding
        if (!authTokenStore.isLoggedIn) {
            Log.i("FCM", "User is not logged in. Skipping FCM token registration.")
            // Returns failure rather than retry, so WorkManager stops rescheduling this request
            // while logged out.
            return Result.failure()
        }

        // 1. Caching: Check if token is already registered
        val lastToken = preferenceStorage.lastFcmToken.first()
        // Each value is read once from its flow with first(), so only the current stored state
        // matters here.
        val lastSync = preferenceStorage.lastFcmSyncTime.first()
        val currentTime = System.currentTimeMillis()
        
        // If token is identical and synced < 24h ago, skip network call
        if (token == lastToken && (currentTime - lastSync) < 24 * 60 * 60 * 1000) {
            Log.i("FCM", "Device token already registered recently. Skipping network call.")
            return Result.success()
        }

        return when (val result = repository.registerDevice(token)) {
            is ApiResult.Success -> {
                // Only this success branch writes registration state, so a failed attempt never
                // suppresses a later one through the skip check.
                preferenceStorage.saveFcmRegistration(token)
                Result.success()
            }
            is ApiResult.Error -> {
                // Retry only while the user is still logged in.
                if (!authTokenStore.isLoggedIn) {
                    Result.failure()
                } else {
                    // The request built in enqueue sets no backoff criteria, so WorkManager's
                    // default backoff decides when this runs again.
                    Result.retry()
                }
            }
        }
    }

    companion object {
        private const val KEY_TOKEN = "token"
        private const val WORK_NAME = "device_token_registration"

        fun inputData(token: String): Data {
            return Data.Builder()
                .putString(KEY_TOKEN, token)
                .build()
        }

        fun enqueue(context: Context) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The completed task's result is the token string that doWork later reads
                    // under KEY_TOKEN.
                    val token = task.result
                    val request = OneTimeWorkRequestBuilder<DeviceTokenRegistrationWorker>()
                        .setInputData(inputData(token))
                        .build()

                    // REPLACE cancels any pending or running request under WORK_NAME, so only the
                    // most recently fetched token is registered.
                    WorkManager.getInstance(context).enqueueUniqueWork(
                        WORK_NAME,
                        ExistingWorkPolicy.REPLACE, // Refreshes existing tasks with the new token
                        request
                    )
                    Log.d("FCM", "Enqueued device token registration")
                } else {
                    Log.e("FCM", "Failed to fetch FCM token", task.exception)
                }
            }
        }
    }
}
