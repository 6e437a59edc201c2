/*
 * Asks the view model to refresh the allowance by calling onRefreshAllowance.
 */
package com.bravitro.engine.client.screens.settings

private fun RefreshAllowanceAction(vm: SettingsViewModel) {
    vm.onRefreshAllowance()
}
