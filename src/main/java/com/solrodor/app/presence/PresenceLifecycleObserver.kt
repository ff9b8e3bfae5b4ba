package com.solrodor.app.presence

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes app lifecycle and refreshes the presence worker when the app starts.
 */
class PresenceLifecycleObserver(private val context: Context) : DefaultLifecycleObserver {
    /**
     * Runs on every move to started, so each return to the foreground cancels the presence work
     * again.
     */
    override fun onStart(owner: LifecycleOwner) {
        schedulePresenceWorker(context)
    }
}
