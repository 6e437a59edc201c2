package com.bravitro.engine.client.screens.settings

/**
 * Named callback that forwards the delete request to the profile state.
 */
internal class DeleteAccountAction(private val receiver: ProfileState) : () -> Unit {
    override operator fun invoke() = deleteAccount()
    fun deleteAccount(): Unit = receiver.onDeleteAccount()
}
