package com.solrodor.app.ui.home

/**
 * The picked video's size and length, as the video composer reads them from its metadata.
 */
internal data class VideoDimensions(
    val width: Int,
    val height: Int,
    val durationMs: Long
)
