package com.solrodor.app.data.models

// ── Medals ──────────────────────────────────────────────────────────────────

data class MedalDto(
    val type: String,
    val name: String,
    val icon: String?,
    val count: Int,
    val firstAwardedAt: Long,
)
