/*
 * Builds display URLs for images: relative server paths are joined to the API base URL, http and
 * data URLs pass through, and Google profile photos are resized to 1024 pixels.
 */
package com.solrodor.app.utils

import com.solrodor.app.network.RetrofitClient

object ImageUtils {
    fun getFullUrl(path: String?): String? {
        if (path == null) return null
        var fullUrl = if (path.startsWith("http") || path.startsWith("data:")) {
            path
        } else {
            // Guarantees exactly one slash between base URL and path, since the base is trimmed of
            // trailing slashes.
            val cleanPath = if (path.startsWith("/")) path else "/$path"
            RetrofitClient.getBaseUrl().trimEnd('/') + cleanPath
        }
        return getHdUrl(fullUrl)
    }

    fun getHdUrl(url: String?): String? {
        if (url == null) return null
        
        // Handle Google profile photo sizing (e.g., =s96-c or =s200) for HD/1024px
        if (url.contains("googleusercontent.com")) {
            val baseUrl = if (url.contains("=")) url.substringBeforeLast("=") else url
            return "$baseUrl=s1024"
        }
        
        return url
    }
}
