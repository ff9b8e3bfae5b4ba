/*
 * Builds localized links to the terms, privacy, support and download pages and opens them in an
 * external viewer. Every URL builder runs getAppLanguageCode, which resolves the per-app locale,
 * then the resources locale, then the system default, and reduces the result to a supported
 * two-letter code. The support link also appends the installed version name.
 */
package com.solrodor.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import com.solrodor.app.R
import java.util.Locale
import kotlin.collections.listOf

object WebLinks {

    /**
     * Pairs each language code with its name written in that language. The codes match the
     * accepted set in getAppLanguageCode, except that nb and nn are accepted there and mapped to
     * "no".
     */
    val SUPPORTED_LANGUAGES = listOf(
        "en" to "English",
        "ar" to "العربية",
        "fr" to "Français",
        "it" to "Italiano",
        "es" to "Español",
        "de" to "Deutsch",
        "pl" to "Polski",
        "ro" to "Română",
        "tr" to "Türkçe",
        "pt" to "Português",
        "no" to "Norsk",
        "ru" to "Русский"
    )

    /**
     * Reads the app's effective language code (2-letter ISO).
     * Checks AppCompat per-app locale first, then Resources configuration, then system default.
     */
    fun getAppLanguageCode(context: Context): String {
        val appLocales = AppCompatDelegate.getApplicationLocales()
        val code = when {
            // An explicitly set per-app locale wins over the resources configuration.
            !appLocales.isEmpty -> appLocales[0]?.language?.lowercase()
            else -> {
                val resLocale = context.resources.configuration.locales[0]
                resLocale?.language?.lowercase() ?: Locale.getDefault().language.lowercase()
            }
        }
        // Norwegian variants collapse to "no" (for example "nb" becomes "no"), and any unsupported
        // code such as "ja" falls back to "en".
        return when (code) {
            "en", "ar", "fr", "it", "es", "de", "pl", "ro", "tr", "pt", "no", "nb", "nn", "ru" ->
                if (code == "nb" || code == "nn") "no" else code
            else -> "en"
        }
    }

    fun getVersionName(context: Context): String {
        return try {
            // Both a null versionName and a failed package lookup yield "1.0".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
        } catch (_: Exception) {
            "1.0"
        }
    }

    fun getTermsUrl(context: Context): String {
        val lang = getAppLanguageCode(context)
        return "https://site.example/terms/?lang=$lang"
    }

    fun getPrivacyUrl(context: Context): String {
        val lang = getAppLanguageCode(context)
        return "https://site.example/privacy/?lang=$lang"
    }

    fun getSupportUrl(context: Context): String {
        val lang = getAppLanguageCode(context)
        val version = getVersionName(context)
        return "https://site.example/support/?lang=$lang&v=$version"
    }

    fun getDownloadUrl(context: Context): String {
        val lang = getAppLanguageCode(context)
        return "https://site.example/?lang=$lang"
    }

    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The NEW_TASK flag lets this start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Exception) {
            // If no app can handle the link, or starting the activity throws for any other reason,
            // a short toast is shown instead of crashing.
            Toast.makeText(context, context.getString(R.string.no_browser_found), Toast.LENGTH_SHORT).show()
        }
    }
}
