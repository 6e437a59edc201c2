package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.ThemeMode

/**
 * Lets a ThemeMode callback slot take this object; a null mode is passed on to SettingsViewModel
 * unchanged.
 */
internal class ThemeModeChangedRef(private val target: SettingsViewModel): (ThemeMode?) -> Unit {
    fun onThemeModeChanged2(mode: ThemeMode?) = target.onThemeModeChanged(mode)
    override fun invoke(mode: ThemeMode?) = onThemeModeChanged2(mode)
}
