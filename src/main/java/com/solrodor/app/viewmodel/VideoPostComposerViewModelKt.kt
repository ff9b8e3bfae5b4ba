@file:JvmName("VideoPostComposerViewModelKt")

package com.solrodor.app.viewmodel

/** Audio bitrate, in bits per second. */
internal const val AUDIO_BITRATE_BPS = 96_000

/** Target size of an exported video, in bytes. */
private const val EXPORT_TARGET_BYTES = 6_000_000L

/** Largest video size the server accepts, in bytes. */
internal const val SERVER_VIDEO_MAX_BYTES = 6_500_000L

/** Upper bound for the video bitrate, in bits per second. */
internal const val VIDEO_QUALITY_CEILING_BPS = 1_600_000

/** Resolution scale applied when retrying an export. */
internal const val RETRY_RESOLUTION_SCALE = 0.75f

/** Largest poster size the server accepts, in bytes. */
internal const val SERVER_POSTER_MAX_BYTES = 375_000

/** Target output dimensions, in pixels. */
internal const val TARGET_HEIGHT = 600
/**
 * With height 600 this makes a 4:5 portrait frame; the 0.75 retry scale gives 360 by 450.
 */
internal const val TARGET_WIDTH = 480
