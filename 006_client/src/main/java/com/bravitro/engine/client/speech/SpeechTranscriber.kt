package com.bravitro.engine.client.speech

import com.bravitro.engine.client.voice.ChatChannel
import com.bravitro.engine.client.voice.ComposerCommands

/** The composer's speech transcriber: the built composer dictation. */
typealias SpeechTranscriber = ComposerCommands

/** How a voice capture ends: the dictated [text], kept in the draft or also sent ([send]). */
data class DictationOutcome(val text: String, val send: Boolean)

/**
 * Starts a dictation whose errors go to [reportError] (not fatal) and [notify]. With
 * [ownVoiceCommands] the transcriber listens for the command phrase of the chat's title too.
 */
fun SpeechTranscriber.startDictation(
    currentTitle: () -> String?,
    commitDraft: (String) -> Unit,
    reportError: (String, Throwable?, Boolean) -> Unit,
    notify: (String) -> Unit,
    ownVoiceCommands: Boolean,
) {
    val channel = NoticeChannel { message ->
        reportError(message, null, false)
        notify(message)
    }
    start(channel, fromTap = true, hotwordPhrases = if (ownVoiceCommands) listOfNotNull(currentTitle()) else emptyList())
}

/**
 * Joins the dictated text of [action] to the draft [prompt] and commits it; when the capture ends
 * with a send, the joined text is sent too. Nothing dictated leaves the draft as it is.
 */
fun acceptDictation(
    action: DictationOutcome,
    prompt: String,
    currentTitle: () -> String?,
    commitDraft: (String) -> Unit,
    send: (String) -> Unit,
) {
    val dictated = action.text.trim()
    if (dictated.isEmpty()) return
    val joined = listOf(prompt.trim(), dictated).filter(String::isNotBlank).joinToString(" ")
    commitDraft(joined)
    if (action.send) send(joined)
}

internal class NoticeChannel(private val onError: (String) -> Unit) : ChatChannel {
    override fun showError(message: String) = onError(message)
}
