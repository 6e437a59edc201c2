package com.bravitro.engine.client.screens.settings

/**
 * The steps of the Import sheet.
 */
internal enum class ImportStep { PASTE, READING, REVIEW, SAVING, SAVED }
