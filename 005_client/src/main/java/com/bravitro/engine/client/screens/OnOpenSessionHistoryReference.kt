/*
 * Hands a given session id to the controller's session-history handler.
 */
package com.bravitro.engine.client.screens

internal class OnOpenSessionHistoryReference(private val controller: ProjectController) : (String) -> Unit {
    override fun invoke(sessionId: String) = controller.onOpenSessionHistory(sessionId)
}
