/*
 * Sets the view model's tab back to Screen.MAIN only when this composable leaves composition, not
 * when it enters.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
private fun TabResetEffect(vm: SettingsViewModel) {
    DisposableEffect(Unit) {
        onDispose { vm.setTab(Screen.MAIN) }
    }
}
