/*
 * Confirms the enhanced-images prompt by calling the view model's onEnhancedImagesConfirmed.
 */
package com.bravitro.engine.client.screens.settings

private fun EnhancedImagesConfirmAction(vm: SettingsViewModel) {
    vm.onEnhancedImagesConfirmed()
}
