package com.solrodor.app.ui.wallet

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

object DateFormatHelper {
    /**
     * "2024-05-01T12:34:56Z" becomes e.g. "May 01, 14:34" in the device's zone and locale, as the
     * transaction rows show dates; text that is not an ISO-8601 time is shown as it is.
     */
    fun formatIsoTimestamp(iso: String): String = try {
        OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("MMM dd, HH:mm", Locale.getDefault()))
    } catch (e: DateTimeParseException) {
        iso
    }
}
