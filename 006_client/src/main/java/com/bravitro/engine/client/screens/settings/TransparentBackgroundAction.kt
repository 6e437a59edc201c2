/*
 * Passes the transparent-background switch value to the view model's
 * onImageTransparentBackgroundChanged.
 */
package com.bravitro.engine.client.screens.settings

private fun TransparentBackgroundAction(vm: SettingsViewModel, enabled: Boolean) {
    vm.onImageTransparentBackgroundChanged(enabled)
}
