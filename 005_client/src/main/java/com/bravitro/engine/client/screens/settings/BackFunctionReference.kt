package com.bravitro.engine.client.screens.settings

/**
 * Back callback that delegates to [AccountScreenActions.onBack].
 */
internal class BackFunctionReference(
    private val actions: AccountScreenActions,
) : () -> Unit {
    /**
     * Forwards each call to onBack, including repeated calls.
     */
    override fun invoke() {
        actions.onBack()
    }
}
