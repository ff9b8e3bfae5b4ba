/*
 * Holds one date string as a value type compared by content.
 */
package com.solrodor.app.ui.chat

data class DateDivider(val dateStr: String)
