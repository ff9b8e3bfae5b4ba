/*
 * Turns a parsed API error into a translated message for the user. getFormattedMessage handles
 * codes whose message needs values, taken from the error's details map or from fixed numbers, and
 * passes every other code to getMessageFromCode. getMessageFromCode first tries exact code
 * matches, then treats the text as a free-form server message and looks for keywords in it. If
 * nothing matches, it returns that text as it is. An error with no code is never mapped; its
 * fallback message is shown instead. The object keeps no state, so calls can come in any order.
 */
package com.solrodor.app.data.network

import android.content.Context
import com.solrodor.app.R
import com.solrodor.app.data.models.ParsedApiError
import java.text.DateFormat
import java.util.Date

/**
 * Maps API error codes and messages to translated user-facing strings.
 * Uses string resources (R.string) so messages are translatable.
 */
object ErrorMapper {

    /**
     * Returns a formatted, translated error message handling both Codes and Raw Strings.
     * Handles specific error codes for Profile (Bio, Birthday, Username, Gender, etc.).
     */
    fun getFormattedMessage(
        context: Context,
        error: ParsedApiError,
        cardType: String? = null
    ): String {
        // A null code returns early with the error's fallback message, so no string resource is
        // read and details is never touched.
        val code = error.code ?: return error.fallbackMessage
        val details = error.details

        // 1. Handle Specific Code-By-Code Formatting (Profile & Complex Errors)
        return when (code) {
            "BIO_TOO_LONG" -> {
                // Maximum bio length is fixed at 200
                val max = 200
                context.getString(R.string.profile_bio_too_long, max)
            }
            "BIRTHDAY_TOO_YOUNG" -> {
                // The value must be a Number. A JSON 16 stored as the Double 16.0 becomes 16, and
                // 16.9 truncates to 16. A missing value, or a value of any other type such as the
                // string "16", falls back to 13.
                val minAge = (details["minAge"] as? Number)?.toInt() ?: 13
                context.getString(R.string.profile_birthday_too_young, minAge)
            }
            "BIRTHDAY_INVALID_FORMAT" -> {
                context.getString(R.string.profile_birthday_invalid)
            }
            "GENDER_CHANGE_LIMIT" -> {
                val resetsAt = (details["resetsAt"] as? Number)?.toLong()
                // resetsAt is taken as epoch milliseconds, because that is what java.util.Date
                // expects. Only a positive value is formatted, in the device locale's medium date
                // style. A missing, zero or non-numeric value leaves an empty date in the
                // resource's placeholder.
                val dateStr = if (resetsAt != null && resetsAt > 0) {
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(resetsAt))
                } else ""
                context.getString(R.string.profile_gender_limit, dateStr)
            }
            "USERNAME_CHANGE_LIMIT" -> {
                // This branch uses the same date rule as GENDER_CHANGE_LIMIT and differs only in
                // the string resource.
                val resetsAt = (details["resetsAt"] as? Number)?.toLong()
                val dateStr = if (resetsAt != null && resetsAt > 0) {
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(resetsAt))
                } else ""
                context.getString(R.string.profile_username_limit, dateStr)
            }
            // Withdrawal limits
            "MAX_WITHDRAWAL_EXCEEDED" -> {
                // The limit is hardcoded and passed as text, so any value the server sends in
                // details is ignored here.
                val maxWithdrawal = "300"
                context.getString(R.string.wallet_withdraw_error_max_amount, maxWithdrawal)
            }
            "WEEKLY_LIMIT_REACHED" -> {
                // The value is formatted with toString on whatever type the details map holds. A
                // Double 12.5 becomes "12.5", but a whole 50 parsed as a Double shows as "50.0". A
                // missing key gives "0".
                val remaining = details["remainingUsdt"]?.toString() ?: "0"
                context.getString(R.string.wallet_weekly_limit_reached, remaining)
            }
            "PENDING_WITHDRAWAL" -> {
                context.getString(R.string.delete_account_pending_withdrawal)
            }
            "FRIENDS_LIMIT_SELF" -> {
                context.getString(R.string.request_self_circle_full)
            }
            "FRIENDS_LIMIT_TARGET" -> {
                context.getString(R.string.request_target_circle_full)
            }
            else -> {
                // 2. Default fallback to generic mapper for standard codes
                getMessageFromCode(context, code, cardType)
            }
        }
    }

    /**
     * Fallback code-by-code string mapper.
     */
    fun getMessageFromCode(
        context: Context,
        code: String,
        cardType: String? = null
    ): String {
        // Trimming lets a code with surrounding whitespace still hit an exact case. The trimmed
        // text is also what the final fallback returns.
        val raw = code.trim()
        // MEDIA_LIMIT_REACHED and PHOTO_LIMIT_REACHED share one message. Every card-related
        // message fills in cardType and uses "Mirror" when it is null.
        return when (raw) {
            "STORAGE_LIMIT_REACHED" -> context.getString(R.string.storage_limit_reached)
            "MOMENT_LIMIT_REACHED" -> context.getString(R.string.moments_active_moment_text)
            "MEDIA_LIMIT_REACHED" -> context.getString(R.string.error_photo_limit_reached)
            "INVALID_DURATION" -> context.getString(R.string.error_invalid_duration)
            "FILE_TOO_LARGE" -> context.getString(R.string.error_file_too_large)
            "UNSUPPORTED_TYPE" -> context.getString(R.string.error_unsupported_format)
            "INSUFFICIENT_BALANCE" -> context.getString(R.string.error_insufficient_balance)
            "ALREADY_IN_CALL" -> context.getString(R.string.error_already_in_call)
            "RECEIVER_BUSY" -> context.getString(R.string.error_receiver_busy)
            "ACTIVE_CARD_EXISTS" -> context.getString(R.string.error_active_card_exists, cardType ?: "Mirror")
            "NO_CARD" -> context.getString(R.string.error_no_card, cardType ?: "Mirror")
            "MONTHLY_CAP_REACHED" -> context.getString(R.string.error_monthly_cap_reached, cardType ?: "Mirror")
            "SOLD_OUT" -> context.getString(R.string.error_sold_out)
            "PURCHASES_PAUSED" -> context.getString(R.string.error_purchases_paused)
            "PURCHASE_FAILED" -> context.getString(R.string.error_purchase_failed)
            "INVALID_CARD_TYPE" -> context.getString(R.string.error_invalid_card_type)
            "CALL_NOT_RINGING" -> context.getString(R.string.error_call_not_ringing)
            "PHOTO_LIMIT_REACHED" -> context.getString(R.string.error_photo_limit_reached)
            else -> {
                // From here the value is treated as a human-readable message, and its lowercased
                // text is searched for keywords. The first branch that matches wins, so order
                // matters. For example, "You already have an active card" contains "already",
                // "active" and "card", so it gets the active-card message. A text containing both
                // "active moment" and "active request" gets the moment message, because that
                // branch comes first.
                val lower = raw.lowercase()
                when {
                    lower.contains("insufficient") && lower.contains("balance") ->
                        context.getString(R.string.error_insufficient_balance)
                    lower.contains("already") && lower.contains("active") && lower.contains("card") ->
                        context.getString(R.string.error_active_card_exists, cardType ?: "Mirror")
                    lower.contains("sold out") -> context.getString(R.string.error_sold_out)
                    lower.contains("monthly limit") || lower.contains("monthly cap") ->
                        context.getString(R.string.error_monthly_cap_reached, cardType ?: "Mirror")
                    lower.contains("need an active") && lower.contains("card to call") ->
                        context.getString(R.string.error_no_card, cardType ?: "Mirror")
                    lower.contains("one photo post per 24 hours") ||
                        lower.contains("one photo or video post per 24 hours") ||
                        lower.contains("photo limit reached") || lower.contains("media_limit_reached") ->
                        context.getString(R.string.error_photo_limit_reached)
                    lower.contains("storage_limit_reached") || lower.contains("storage limit reached") ->
                        context.getString(R.string.storage_limit_reached)
                    lower.contains("invalid_duration") || lower.contains("invalid duration") ->
                        context.getString(R.string.error_invalid_duration)
                    lower.contains("file_too_large") || lower.contains("file too large") ->
                        context.getString(R.string.error_file_too_large)
                    lower.contains("unsupported_type") || lower.contains("unsupported format") ->
                        context.getString(R.string.error_unsupported_format)
                    lower.contains("moment_limit_reached") || lower.contains("active moment") ->
                        context.getString(R.string.moments_active_moment_text)
                    lower.contains("cannot cancel active request") || lower.contains("active request") ->
                        context.getString(R.string.public_profile_waiting_confirm)
                    lower.contains("post too long") || lower.contains("post_too_long") ->
                        context.getString(R.string.post_text_too_long)
                    else -> raw
                }
            }
        }
    }
}
