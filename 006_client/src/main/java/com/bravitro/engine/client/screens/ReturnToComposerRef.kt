/*
 * Passes the options and the new system prompt lines unchanged to the view model's
 * returnToComposer.
 */
package com.bravitro.engine.client.screens

internal class ReturnToComposerRef(private val receiver: ChatViewModel) {
    fun callReturnToComposer(options: String, newSystemPrompt: List<String>) = receiver.returnToComposer(options, newSystemPrompt)
}
