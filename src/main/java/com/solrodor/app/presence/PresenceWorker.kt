/*
 * Runs as a Hilt-built coroutine worker whose doWork cancels the unique work named
 * "mirror_presence_update" and then reports success.
 */
package com.solrodor.app.presence

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.solrodor.app.data.repository.ChatRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Worker that cancels the unique presence work and finishes successfully.
 */
@HiltWorker
class PresenceWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val repository: ChatRepository
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Cancel any existing presence WorkManager jobs.
        val workManager = WorkManager.getInstance(applicationContext)
        // The same name appears as PRESENCE_WORK_NAME in schedulePresenceWorker, so both paths
        // cancel the same unique work chain.
        workManager.cancelUniqueWork("mirror_presence_update")
        return Result.success()
    }
}
