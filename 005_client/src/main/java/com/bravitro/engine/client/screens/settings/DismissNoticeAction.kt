/*
 * Packages dismissal of the memory notice as a no-argument callback. Each call hands the held
 * Settings and MutableState to markMemoryNoticeSeen.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings

internal class DismissNoticeAction(
    private val settings: Settings,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = dismiss()
    fun dismiss(): Unit = markMemoryNoticeSeen(settings, state)
}
