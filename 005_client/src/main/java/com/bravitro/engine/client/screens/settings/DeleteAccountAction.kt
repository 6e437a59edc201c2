/*
 * Wraps SettingsViewModel.onDeleteAccount as a no-argument function object, so invoking it starts
 * account deletion.
 */
package com.bravitro.engine.client.screens.settings

internal class DeleteAccountAction(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() = deleteAccount()
    fun deleteAccount(): Unit = receiver.onDeleteAccount()
}
