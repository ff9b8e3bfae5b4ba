package com.solrodor.app.ui.home

/**
 * File-private, so only code in this file can create or read it.
 */
private data class VideoDimensions(
    val width: Int,
    val height: Int,
    val durationMs: Long
)
