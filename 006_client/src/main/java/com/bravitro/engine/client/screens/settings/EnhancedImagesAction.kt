/*
 * Sends the enhanced-images switch value to the view model's onEnhancedImagesChanged handler.
 */
package com.bravitro.engine.client.screens.settings

private fun EnhancedImagesAction(vm: SettingsViewModel, enabled: Boolean) {
    vm.onEnhancedImagesChanged(enabled)
}
