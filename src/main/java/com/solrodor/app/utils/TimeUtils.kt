package com.solrodor.app.utils

import java.time.LocalDate
import java.time.Period

object TimeUtils {
    /**
     * Age in whole years from a "yyyy-MM-dd" birthday; null when it is missing or malformed.
     */
    fun calculateAge(birthday: String?): Int? {
        if (birthday.isNullOrBlank()) return null
        return try {
            Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).years.takeIf { it >= 0 }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * "just now" under a minute, then minutes, hours and days; each format takes the count as its
     * one number placeholder.
     */
    fun getRelativeTime(timestamp: Long, justNow: String, minutesAgoFmt: String, hoursAgoFmt: String, daysAgoFmt: String): String {
        val diff = System.currentTimeMillis() - timestamp
        return when {
            diff < 60_000L -> justNow
            diff < 3_600_000L -> String.format(minutesAgoFmt, diff / 60_000L)
            diff < 86_400_000L -> String.format(hoursAgoFmt, diff / 3_600_000L)
            else -> String.format(daysAgoFmt, diff / 86_400_000L)
        }
    }
}
