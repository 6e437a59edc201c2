/*
 * Collects audio requests in Compose UI and hands them to an AudioActionHandler: one dialog for a
 * song (style text, lyrics, length), one for reading text aloud in a described voice, and a feed
 * card for a pending song quiz. Dialog inputs live in rememberSaveable state, so they survive
 * recreation. Each confirm button forwards that state to the handler and then calls onDismiss.
 * Both dialogs pass the first entry of the audio player's supportedExtensions as the output
 * format, so that list must be non-empty, because Kotlin's first() throws on an empty list.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.rememberAudioPlayer
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.api.media.AudioRequestPolicy

/** Dialog for creating a song from a style description, lyrics and a length. */
@Composable
internal fun SongDialog(
    component: SongAudioManager,
    initialDescription: String?,
    initialLyrics: String?,
    initialSeconds: Int?,
    references: List<String> = emptyList(),
    material: String? = null,
    onDismiss: () -> Unit,
) {
    val player = rememberAudioPlayer()
    val strings = LocalStringResolver.current
    var description by rememberSaveable { mutableStateOf(initialDescription.orEmpty()) }
    // Lyrics are capped at 4000 characters here for the initial value and again in the field's
    // change handler, so neither path can exceed the limit.
    var lyrics by rememberSaveable { mutableStateOf(initialLyrics.orEmpty().take(4000)) }
    // A missing length defaults to 90 seconds, and any value is clamped to the slider's 30–240
    // range: 20 becomes 30 and 300 becomes 240.
    var seconds by rememberSaveable { mutableStateOf((initialSeconds ?: 90).coerceIn(30, 240)) }
    // The create button is enabled only when the description has non-whitespace text, while lyrics
    // may be empty. The request is sent before the dialog is dismissed.
    GlassAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    component.generateSong(
                        description,
                        lyrics,
                        seconds,
                        player.supportedFormats.first(),
                        references,
                        material,
                    )
                    onDismiss()
                },
                modifier = Modifier.testTag("engine.audio.song.create"),
                enabled = description.isNotBlank(),
            ) { Text(strings.resolve(UiString.SONG_CREATE)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.resolve(UiString.CANCEL)) } },
        title = { Text(strings.resolve(UiString.CREATE_SONG)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(description, { description = it }, label = { Text(strings.resolve(UiString.SONG_STYLE_LABEL)) }, modifier = Modifier.fillMaxWidth().testTag("engine.audio.song.description"), minLines = 2)
                OutlinedTextField(lyrics, { lyrics = it.take(4000) }, label = { Text(strings.resolve(UiString.SONG_LYRICS_LABEL)) }, modifier = Modifier.fillMaxWidth().heightIn(max = 160.dp).testTag("engine.audio.song.lyrics"), minLines = 3)
                Text(strings.resolve(UiString.SONG_LENGTH, formatSeconds(seconds)), style = MaterialTheme.typography.labelMedium)
                // The slider reports a Float and toInt truncates it, so 95.7 becomes 95. With no
                // steps set, any whole second from 30 to 240 is reachable.
                Slider(seconds.toFloat(), { seconds = it.toInt() }, valueRange = 30f..240f, colors = AccentControls.slider(), modifier = Modifier.testTag("engine.audio.song.length"))
            }
        },
    )
}

/**
 * Formats a length as minutes:seconds with the seconds zero-padded to two digits: 90 gives "1:30"
 * and 125 gives "2:05". Minutes are never padded.
 */
private fun formatSeconds(seconds: Int) = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"

/** Dialog that starts reading a text aloud, with an optional voice description. */
@Composable
internal fun ListenDialog(
    component: SongAudioManager,
    text: String,
    language: String?,
    initialVoice: String? = null,
    onDismiss: () -> Unit,
) {
    val player = rememberAudioPlayer()
    val strings = LocalStringResolver.current
    val state by component.state.collectAsState()
    // A non-blank initialVoice wins, otherwise the handler's current voice is used. The
    // initializer runs only once, so later changes to state.currentVoice do not overwrite what the
    // user has typed.
    var voice by rememberSaveable { mutableStateOf(initialVoice?.takeIf { it.isNotBlank() } ?: state.voice) }
    // On confirm, the voice text goes to setDraftText first. Then submitPrompt receives the full
    // text, the first supported extension and the language.
    GlassAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    component.updateStoredText(voice)
                    component.generateSpeech(text, player.supportedFormats.first(), language)
                    onDismiss()
                },
                modifier = Modifier.testTag("engine.audio.listen.start"),
            ) { Text(strings.resolve(UiString.LISTEN_START)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.resolve(UiString.CANCEL)) } },
        title = { Text(strings.resolve(UiString.LISTEN_TITLE)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Compares the lengths of MediaChecker's truncated and full versions of the text.
                // When the truncated one is shorter, both counts are shown (for example 5000 of
                // 8000). Otherwise only the included count is shown.
                val included = AudioRequestPolicy.truncateForSpeech(text).length
                val available = AudioRequestPolicy.normalizeSpeechText(text).length
                Text(
                    if (included < available) strings.resolve(UiString.LISTEN_CHARACTERS_PARTIAL, included, available)
                    else strings.resolve(UiString.LISTEN_CHARACTERS, included),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Each edit is cut to 300 characters, but the initial voice value is not cut.
                OutlinedTextField(
                    voice,
                    { voice = it.take(300) },
                    label = { Text(strings.resolve(UiString.LISTEN_VOICE_LABEL)) },
                    placeholder = { Text(strings.resolve(UiString.LISTEN_VOICE_PLACEHOLDER)) },
                    modifier = Modifier.fillMaxWidth().testTag("engine.audio.listen.voice"),
                )
            }
        },
    )
}

/** Feed card showing the song interpretation quiz, if there is one. */
@Composable
internal fun SongInterpretFeedCard(
    component: SongAudioManager,
    state: AudioJobState,
    composer: QuizComposerLink? = null,
) {
    // The card renders nothing when there is no song quiz, because the composable returns before
    // emitting any UI.
    val quiz = state.songQuiz ?: return
    val strings = LocalStringResolver.current
    ElevatedCard(
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
        shape = MaterialTheme.shapes.large,
        modifier = Modifier.fillMaxWidth().testTag("engine.song.interpret_card"),
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(strings.resolve(UiString.SONG_QUIZ_TITLE), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp))
            // QuizOverlay gets the handler's onSongQuizSelect2 and answerSongQuiz as its selection
            // and answer callbacks, plus the optional composer link.
            QuizOverlay(quiz, component::putDetail, component::applyMetadata, composer = composer)
            // This button sits at the end edge of the column and calls skipSongQuiz2 directly,
            // without going through the quiz.
            TextButton(
                component::reinterpret,
                modifier = Modifier.align(Alignment.End).padding(end = 8.dp, bottom = 8.dp).testTag("engine.song.just_make_it"),
            ) { Text(strings.resolve(UiString.SONG_JUST_MAKE_IT)) }
        }
    }
}
