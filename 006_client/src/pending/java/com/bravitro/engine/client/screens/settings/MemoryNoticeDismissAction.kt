package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings

/**
 * Hands both the stored settings and the on-screen flag to dismissMemoryNotice.
 */
private fun MemoryNoticeDismissAction(
    settings: Settings,
    showNotice: MutableState<Boolean>,
) {
    dismissMemoryNotice(settings, showNotice)
}
