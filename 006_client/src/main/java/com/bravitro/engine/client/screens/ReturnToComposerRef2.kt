/*
 * Hands the text and the list of paths back to the session through returnToComposer.
 */
package com.bravitro.engine.client.screens

internal class ReturnToComposerRef2(private val receiver: ChatViewModel) {
    fun forwardToComposer(text: String, paths: List<String>) = receiver.returnToComposer(text, paths)
}
