/*
 * Wraps a list of chat messages as one value, equal when lists match.
 */
package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatMessage

data class GroupedCall(val messages: List<ChatMessage>)
