package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Hand the phrases to the platform recognizer. */
internal class ApplyArgsLambda(
    private val callback: RecognitionCallback,
    private val token: ConversationController.Token,
    private val list: List<String>,
    private val session: ConversationController.Session,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Invokes the platform's `recognize` with the collected phrases.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Token value, region, phrases and the session's live flag are passed in this order.
        callback.recognize(token.token, token.region, list, session.live)
    }
}
