package com.solrodor.app.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Centralized event bus for Authentication-related events.
 */
@Singleton
class AuthEventBus @Inject constructor() {
    /**
     * One spare buffer slot lets tryEmit succeed while a collector is busy. With no collector,
     * emitted events are not kept.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    private var lastLogoutTimestamp = 0L

    /**
     * Emits an event to the bus.
     * Debounces Logout events so repeated requests within a short window are dropped.
     */
    fun tryEmit(event: AuthEvent) {
        if (event is AuthEvent.Logout) {
            val now = System.currentTimeMillis()
            // A Logout within 2000 ms of the last accepted one is dropped; only accepted ones move
            // the timestamp.
            if (now - lastLogoutTimestamp < 2000) return // 2 second debounce
            lastLogoutTimestamp = now
        }
        _events.tryEmit(event)
    }
}
