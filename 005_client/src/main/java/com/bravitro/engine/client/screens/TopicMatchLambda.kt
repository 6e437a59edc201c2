package com.bravitro.engine.client.screens

/** Whether [topic] is the chat's current topic. */
class TopicMatchLambda(private val chat: ChatViewModel) : suspend (String) -> Boolean {
    /**
     * chat.topic() is read on every call, so a topic change between calls is seen.
     */
    override suspend fun invoke(topic: String): Boolean = topic == chat.topic()
}
