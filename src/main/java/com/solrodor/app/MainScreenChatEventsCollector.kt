/*
 * Sends every chat bus event to a new MainScreenIncomingCallCollector built on the given context.
 */
package com.solrodor.app

import android.content.Context

import com.solrodor.app.push.ChatEventBus

internal suspend fun collectChatEvents(
    chatEventBus: ChatEventBus,
    context: Context
) {
    chatEventBus.events.collect(MainScreenIncomingCallCollector(context))
}
