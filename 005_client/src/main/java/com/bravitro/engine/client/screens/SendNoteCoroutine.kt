/*
 * Suspending block to run on a coroutine scope: it sends the text captured at construction through
 * the controller's sendNoteText.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class SendNoteCoroutine(
    private val controller: WorkflowController,
    private val text: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is not used; it is there only to match the function type.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        controller.sendNoteText(text)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        runSuspend(scope)
    }
}
