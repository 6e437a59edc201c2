package com.bravitro.engine.client.voice

import com.bravitro.engine.client.screens.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Live conversation into a chat: each turn [conversation] recognises is sent to [chat] as the
 * user's message, in order (a turn waits for the send before it); the first turn starts the chat,
 * later ones reply into it. Runs until the returned job is cancelled.
 */
fun CoroutineScope.sendTurns(conversation: ConversationController, chat: ChatViewModel): Job = launch {
    conversation.phrases.collect { phrase ->
        chat.sendInFlight().first { !it }
        val command = if (chat.uiState().value.runGeneration == 0) "chat" else "r"
        chat.beginRun()
        chat.submitCommand(command, phrase.text, null, silent = false)
    }
}
