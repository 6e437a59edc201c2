package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResetStateJob(
    private val session: ConversationController.Session ,
    private val controller: ConversationController,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Calls the session recognizer's ready hook on the default dispatcher (failures
     * are caught), clears the controller's session if it is still this one, and
     * resets the state, transcript and level flows.
     */
override suspend    fun invoke(scope: CoroutineScope) {

        // The recognizer may be null; then the ready hook is skipped but the state is still reset.
        val recognizer = session.activeRecognizer
        if (recognizer != null) {
            // Failures in onReady are caught so the reset below always runs.
            withContext(Dispatchers.Default) { runCatching { recognizer.onReady() } }
        }
        // Cleared only if still current, so a session started meanwhile is not wiped out.
        if (controller.session === session) controller.session = null
        // State, transcript and level are reset even when the session was already replaced.
        controller.mutableState.value = ConversationController.State2.IDLE
        controller.mutableTranscript.value = ""
        controller.mutableLevel.value = 0f

    }


}
