/*
 * Turns a stored gender value, spelled in any of several languages, into a localized Compose
 * label; null or empty input gives the unknown label.
 */
package com.solrodor.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.solrodor.app.R

object GenderUtils {
    @Composable
    fun getLocalizedGender(gender: String?): String {
        if (gender == null) return stringResource(R.string.gender_unknown)
        // Lowercasing first means "Female" and "FEMALE" both match; unmatched non-empty text is
        // shown as stored.
        return when (gender.lowercase()) {
            "female", "femelle", "feminin", "femmina", "kobieta", "weiblich", "أنثى", "mujer" -> stringResource(R.string.gender_female)
            "male", "mâle", "masculin", "maschio", "männlich", "mężczyzna", "ذكر", "hombre" -> stringResource(R.string.gender_male)
            "other", "autre", "altro", "inna", "altul", "anderes", "آخر", "otro" -> stringResource(R.string.gender_other)
            else -> if (gender.isEmpty()) stringResource(R.string.gender_unknown) else gender
        }
    }
}
