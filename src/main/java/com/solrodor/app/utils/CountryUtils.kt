package com.solrodor.app.utils

/** ISO country code -> flag emoji. Returns null for blank/invalid codes. */
fun countryFlag(iso: String?): String? {
    if (iso.isNullOrBlank() || iso.length != 2) return null
    val upper = iso.uppercase()
    val a = upper[0]
    val b = upper[1]
    if (a !in 'A'..'Z' || b !in 'A'..'Z') return null
    // Offset from 'A' to REGIONAL INDICATOR SYMBOL LETTER A
    val base = 0x1F1E6 - 'A'.code
    // Each letter maps above U+FFFF, so toChars gives a surrogate pair and a valid code yields a
    // four-char string.
    return String(Character.toChars(base + a.code)) + String(Character.toChars(base + b.code))
}

/**
 * Truncate to a max length without splitting a UTF-16 surrogate pair.
 */
fun trimToMaxLength(input: String, maxLength: Int): String {
    if (input.length <= maxLength) return input
    // A high surrogate at the cut would be left unpaired, so it is dropped too and the result can
    // be one char shorter than maxLength.
    val cut = if (maxLength > 0 && Character.isHighSurrogate(input[maxLength - 1])) maxLength - 1 else maxLength
    return input.substring(0, cut)
}
