package com.bravitro.engine.client.render

/**
 * One turn of conversation context: the conversation's opening exchange, the current
 * question and answer, the grounding source, and the reply options.
 */
internal class ConversationTurn(
    val firstAsk: String,
    val firstAnswer: String,
    val ask: String,
    val answer: String,
    val sourceTitle: String,
    val sourceUrl: String,
    val replies: List<String>,
)
