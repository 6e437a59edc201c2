package com.bravitro.engine.client.voice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.flow.MutableStateFlow
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.audio.createDictation
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.StopDisposable
import com.bravitro.engine.client.screens.VoiceRecordingBar
import com.bravitro.engine.client.strings.UiText

/**
 * The composer's dictation: the composer [field] with the mic beside it while no dictation runs,
 * the [VoiceRecordingBar] in its place while one does (discard = cancel, accept = stop and keep).
 * The mic asks the microphone permission first; the dictation's notices (no microphone, no
 * permission, nothing heard ...) show above. A transcript is handed once to [onText], then consumed.
 */
@Composable
fun ComposerDictation(
    dictation: ComposerCommands,
    onText: (String) -> Unit,
    modifier: Modifier = Modifier,
    field: @Composable RowScope.() -> Unit,
) {
    val strings = LocalStringResolver.current
    val gate = rememberMicPermissionGate()
    var notice by remember { mutableStateOf<String?>(null) }
    val composer = remember { object : ChatChannel { override fun showError(message: String) { notice = message } } }
    val active by dictation.activeState.collectAsState()
    val level by dictation.audioLevel.collectAsState()
    val partial by dictation.partialText.collectAsState()
    val text by dictation.finalText.collectAsState()
    val currentOnText by rememberUpdatedState(onText)
    LaunchedEffect(text) {
        if (text.isNotEmpty()) {
            currentOnText(text)
            dictation.cancel()
        }
    }
    DisposableEffect(dictation) { StopDisposable(dictation) }
    Column(modifier) {
        notice?.let {
            Text(it, Modifier.testTag("engine.session_detail.voice_notice"), color = MaterialTheme.colorScheme.error)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (active) {
                VoiceRecordingBar(level, dictation::cancel, dictation::stop, Modifier.weight(1f), transcript = partial)
            } else {
                field()
                IconButton(
                    onClick = {
                        notice = null
                        gate.requestPermission { granted ->
                            if (granted) dictation.start(composer, fromTap = true, hotwordPhrases = emptyList())
                            else composer.showError(strings(UiText.VOICE_MIC_PERMISSION_NEEDED))
                        }
                    },
                    modifier = Modifier.testTag("engine.session_detail.mic"),
                ) {
                    Icon(Icons.Outlined.Mic, contentDescription = strings(UiText.VOICE_INPUT))
                }
            }
        }
    }
}

/**
 * The composer dictation of the signed-in account of [store]: recorded (the daemon transcribes the
 * clip) or live (on a speech token), as the voice input setting says; disposed with the composition.
 */
@Composable
fun rememberComposerDictation(store: AccountStateStore): ComposerCommands {
    val dictation = remember(store) {
        createDictation(store::transcribe, SpeechTokenSource(store, MutableStateFlow(true)), prepare = { store.authManager.requestPermission() })
    }
    DisposableEffect(dictation) { onDispose { dictation.dispose() } }
    return dictation
}
