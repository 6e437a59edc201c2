package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/**
     * Runs [block] only if the conversation is still [collector]'s current session.
     */
    internal class StateMatchLambda(
    private val controller: ConversationController,
    private val collector: ConversationController.PhraseCollector,
    private val block: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs block if session and collector.session match
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Reference identity, not equality: a newer session replacing the controller's one makes
        // this a no-op, so stale collectors cannot act.
        if ( controller.session === collector.session) block()
    }


}
