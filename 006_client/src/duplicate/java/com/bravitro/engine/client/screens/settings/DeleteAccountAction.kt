/*
 * Forwards a delete-account request from settings straight to the view model's onDeleteAccount
 * handler.
 */
package com.bravitro.engine.client.screens.settings

private fun DeleteAccountAction(vm: SettingsViewModel) {
    vm.onDeleteAccount()
}
