/*
 * Forwards a text and a list of strings to the session's return-to-composer call.
 */
package com.bravitro.engine.client.screens

internal class ReturnToComposerRef2(private val session: ProjectSession) : (String, List<String>) -> Unit {
    override fun invoke(s: String, list: List<String>) {
        session.returnToComposer(s, list)
    }
}
