/*
 * Forwards the selected ThemeMode to the view model's onThemeModeChanged handler.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.ThemeMode

private fun ThemeModeAction(vm: SettingsViewModel, mode: ThemeMode) {
    vm.onThemeModeChanged(mode)
}
