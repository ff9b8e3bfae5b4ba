/*
 * Holds a three-second typing debounce value, in milliseconds, for the chat package.
 */
package com.solrodor.app.ui.chat

internal const val TYPING_DEBOUNCE_MS = 3000L
