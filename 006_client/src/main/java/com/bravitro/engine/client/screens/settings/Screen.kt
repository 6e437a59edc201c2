package com.bravitro.engine.client.screens.settings

/**
 * Which screen the sheet shows.
 */
internal enum class Screen { MAIN, PROFILE, MEMORIES, IMPORT, ABOUT, APPEARANCE }
