package com.solrodor.app.push

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt entry point to access [CallSignalingManager] from non-Hilt components
 * like [CallActionReceiver] (a BroadcastReceiver).
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface CallSignalingEntryPoint {
    /**
     * Resolved from SingletonComponent, so callers need only the application context.
     */
    fun callSignalingManager(): CallSignalingManager
}
