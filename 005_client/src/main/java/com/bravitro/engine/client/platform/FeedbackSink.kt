package com.bravitro.engine.client.platform

interface FeedbackSink {
    /**
     * Each call passes one exchange: the system prompt, the user message and the reply.
     */
    fun submit(systemPrompt: String, userMessage: String, assistantReply: String)
}
