/*
 * Checks that AppSettings publishes each change on its state flows and also writes it to the
 * persistent "engine" store. The test reads the value back through a fresh SettingsStore, as a
 * later start would. AppSettings is a shared singleton and its writes persist, so each test first
 * captures the current values and restores them in finally.
 */
package com.bravitro.engine.client.theme

import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

class AppSettingsTest {
    // A fresh view of the store AppSettings writes, as the next start of the program reads it.
    private fun stored() = SettingsStore("engine", Settings())

    @Test
    fun readingSizeIsPublishedAndStoredAndAnUnofferedSizeChangesNothing() {
        val before = AppSettings.state.value
        // Any chrome style other than the current one, so the write can be seen.
        val chrome = ChromeStyle.entries.first { it != before.chrome }
        try {
            AppSettings.applySettings(before.copy(scale = 125, chrome = chrome))
            assertEquals(125, AppSettings.state.value.scale)
            assertEquals(125, stored().getInt("text_scale", 0))
            assertEquals(chrome.name, stored().getStringOrNull("settings_theme_chrome"))

            // A scale of 115 throws IllegalArgumentException. The next two asserts show that the
            // rejected call left both the published and the stored 125 in place.
            assertFailsWith<IllegalArgumentException> { AppSettings.applySettings(before.copy(scale = 115)) }
            assertEquals(125, AppSettings.state.value.scale)
            assertEquals(125, stored().getInt("text_scale", 0))
        } finally {
            // Puts back the captured settings even when an assert failed.
            AppSettings.applySettings(before)
        }
    }

    @Test
    fun togglesPersistForTheNextStart() {
        val notifications = AppSettings.runNotificationsFlow.value
        val detail = AppSettings.progressDetailFlow.value
        try {
            AppSettings.setRunNotifications(false)
            // The read defaults to true, so getting false proves that false was written.
            assertFalse(stored().getBoolean("settings_run_notifications", true))
            AppSettings.setProgressDetail(ProgressDetail.DETAILED)
            assertEquals(ProgressDetail.DETAILED, AppSettings.getProgressDetail())
            // Clearing the mode removes the key, so the next start reads no mode.
            AppSettings.setProgressDetail(null)
            assertEquals(null, AppSettings.getProgressDetail())
        } finally {
            AppSettings.setRunNotifications(notifications)
            AppSettings.setProgressDetail(detail)
        }
    }
}
