package com.bravitro.engine.client.voice

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.audio.VoiceSessionState
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.voice.ConversationController.State2
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The session's live conversation: talk starts [conversation], and each turn it recognises is sent
 * into [chat] (sendTurns, while this shows); while it runs, the live transcript and stop. Its notice
 * (no microphone, a plan or time limit, an interruption) shows until the next start.
 */
@Composable
fun LiveConversation(conversation: ConversationController, chat: ChatViewModel, modifier: Modifier = Modifier) {
    val strings = LocalStringResolver.current
    val state by conversation.state.collectAsState()
    val transcript by conversation.transcript.collectAsState()
    val notice by conversation.notice.collectAsState()
    DisposableEffect(conversation, chat) {
        val turns = chat.scope().sendTurns(conversation, chat)
        onDispose { turns.cancel(); conversation.stop() }
    }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        if (state == State2.IDLE) {
            IconButton(
                onClick = { conversation.clearNotice(); conversation.start() },
                modifier = Modifier.testTag("engine.session_detail.conversation"),
            ) {
                Icon(Icons.Outlined.RecordVoiceOver, contentDescription = strings(UiText.VOICE_INPUT_LIVE))
            }
        } else {
            IconButton(onClick = conversation::stop, modifier = Modifier.testTag("engine.session_detail.conversation_stop")) {
                Icon(Icons.Outlined.Stop, contentDescription = strings(UiText.STOP))
            }
        }
        val text = notice?.let(::noticeText)
        when {
            text != null -> Text(strings(text), Modifier.testTag("engine.session_detail.conversation_notice"), color = MaterialTheme.colorScheme.error)
            state != State2.IDLE -> Text(transcript, Modifier.testTag("engine.session_detail.conversation_transcript"))
        }
    }
}

/** The notice's text; a reconnection is no fault and shows none. */
private fun noticeText(notice: VoiceSessionState): UiText? = when (notice) {
    VoiceSessionState.UNAVAILABLE -> UiText.VOICE_LIVE_UNAVAILABLE
    VoiceSessionState.LIMIT_MINUTES -> UiText.VOICE_LIVE_LIMIT
    VoiceSessionState.LIMIT_LATER -> UiText.VOICE_LIVE_LIMIT_LATER
    VoiceSessionState.PLAN -> UiText.VOICE_LIVE_PLAN
    VoiceSessionState.MICROPHONE -> UiText.MICROPHONE_UNAVAILABLE
    VoiceSessionState.INTERRUPTED -> UiText.VOICE_LIVE_INTERRUPTED
    VoiceSessionState.RECONNECTED -> null
}

/**
 * The live conversation of the signed-in account of [store], on the daemon's speech tokens; null
 * while it is made and where this machine has no speech recognizer. Cancelled with the composition.
 */
@Composable
fun rememberLiveConversation(store: AccountStateStore): ConversationController? {
    val conversation by produceState<ConversationController?>(null, store) {
        val made = fetchPhrases(SpeechTokenSource(store, MutableStateFlow(true)))
        value = made
        awaitDispose { made?.cancel() }
    }
    return conversation
}
