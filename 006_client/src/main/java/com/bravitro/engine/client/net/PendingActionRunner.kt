/*
 * Runs the account store's pending action when one exists, and otherwise does nothing.
 */
package com.bravitro.engine.client.net

internal class PendingActionRunner(private val client: AccountStateStore) {
    suspend operator fun invoke() {
        client.getPendingAction()?.invoke()
    }
}
