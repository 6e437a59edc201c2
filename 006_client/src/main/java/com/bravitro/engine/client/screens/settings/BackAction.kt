/*
 * Routes a back request from the settings screen to the view model's onBack.
 */
package com.bravitro.engine.client.screens.settings

private fun BackAction(vm: SettingsViewModel) {
    vm.onBack()
}
