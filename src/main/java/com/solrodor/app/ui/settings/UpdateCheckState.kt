package com.solrodor.app.ui.settings

/** Stavy kontroly aktualizace */
sealed interface UpdateCheckState {
    /** Kontrola neprobíhá – výchozí stav */
    object Idle : UpdateCheckState

    /** Probíhá síťové volání na version.json */
    object Checking : UpdateCheckState

    /** Nová verze je k dispozici (notes = obsah z version.json pole "notes") */
    data class UpdateAvailable(
        val latestVersionName: String,
        val releaseNotes: String?
    ) : UpdateCheckState

    /** Aplikace je aktuální */
    data class UpToDate(val installedVersionName: String) : UpdateCheckState

    /** Žádný internet – VM sleduje připojení */
    object NoInternet : UpdateCheckState

    /** Chyba při kontrole na serveru */
    object Error : UpdateCheckState
}
