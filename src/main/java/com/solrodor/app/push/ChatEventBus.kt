/*
 * Broadcasts ChatEvents to every active collector of one hot flow, and late collectors get no past
 * events.
 */
package com.solrodor.app.push

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Transient in-process event bus for [ChatEvent]s.
 */
@Singleton
class ChatEventBus @Inject constructor() {
    private val _events = MutableSharedFlow<ChatEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<ChatEvent> = _events.asSharedFlow()

    suspend fun emit(event: ChatEvent) {
        _events.emit(event)
    }

    fun tryEmit(event: ChatEvent) {
        // Never suspends, and if a slow collector has filled the 16-slot buffer, the event is
        // dropped.
        _events.tryEmit(event)
    }
}
