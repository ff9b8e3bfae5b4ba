/*
 * Thrown when a media download is refused with HTTP 403.
 */
package com.solrodor.app.data.repository

class DownloadCardRequiredException : Exception("DOWNLOAD_CARD_REQUIRED")
