/*
 * Names the four chat filter choices: chats, pinned, unread and cards.
 */
package com.solrodor.app.ui.chat

enum class ChatFilter { CHATS, PINNED, UNREAD, CARDS }
