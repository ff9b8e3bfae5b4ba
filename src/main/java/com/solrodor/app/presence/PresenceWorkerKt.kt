@file:JvmName("PresenceWorkerKt")

package com.solrodor.app.presence

import android.content.Context
import androidx.work.WorkManager

private const val PRESENCE_WORK_NAME = "mirror_presence_update"

/**
 * Cancels any existing presence work jobs; [delayMinutes] is currently unused.
 */
fun schedulePresenceWorker(context: Context, delayMinutes: Long = 0) {
    try {
        // Exceptions, such as WorkManager not being initialized, are swallowed so they do not
        // reach the caller.
        WorkManager.getInstance(context).cancelUniqueWork(PRESENCE_WORK_NAME)
    } catch (_: Exception) {}
}
