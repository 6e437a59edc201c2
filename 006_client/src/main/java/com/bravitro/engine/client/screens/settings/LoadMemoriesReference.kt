/*
 * Adapts an AccountComponent's loadMemories into a plain no-argument function value.
 */
package com.bravitro.engine.client.screens.settings

internal class LoadMemoriesReference(private val receiver: AccountComponent) : () -> Unit {
    override fun invoke() = receiver.loadMemories()
}
