package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings

/**
 * Hands both the stored settings and the on-screen flag to markMemoryNoticeSeen.
 */
private fun MemoryNoticeDismissAction(
    settings: Settings,
    showNotice: MutableState<Boolean>,
) {
    markMemoryNoticeSeen(settings, showNotice)
}
