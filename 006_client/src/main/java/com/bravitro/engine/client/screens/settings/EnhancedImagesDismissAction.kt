/*
 * Dismisses the enhanced-images prompt through the view model's onEnhancedImagesDismissed handler.
 */
package com.bravitro.engine.client.screens.settings

private fun EnhancedImagesDismissAction(vm: SettingsViewModel) {
    vm.onEnhancedImagesDismissed()
}
