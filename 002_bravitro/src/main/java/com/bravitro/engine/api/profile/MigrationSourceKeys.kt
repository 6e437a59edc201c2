/*
 * Defines string keys for sources and sign-in flags, plus three sets grouping them so callers can
 * test membership.
 */
package com.bravitro.engine.api.profile

object MigrationSourceKeys {
    const val SHEET = "sheet"
    const val SETTINGS = "settings"
    const val DEVICE_SHEET_MIGRATION = "device-sheet-migration"
    const val SIGN_IN = "sign-in"
    const val ASKED_AFTER_SIGN_IN = "asked-after-sign-in"
    const val SHEET_CARRIED = "sheet-carried"
    const val MIGRATION = "migration"

    val migrationSources = setOf(SHEET, SETTINGS, DEVICE_SHEET_MIGRATION)

    val signInFlags = setOf(SIGN_IN, ASKED_AFTER_SIGN_IN)

    /**
     * SHEET and SETTINGS also appear in migrationSources, and MIGRATION is in none of the three
     * sets.
     */
    val carriedSheetSources = setOf(SHEET, SETTINGS, SHEET_CARRIED)
}
