package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Projects the current run's mid-run user-note events into [RunNote] rows.
 *
 * A note enters the log as a `user_note_added` progress event and is confirmed `used` by a
 * `user_correction_applied` event whose `text` contains the note. A note whose text has no
 * matching correction is "added" but not "used". An empty/blank note is never surfaced.
 */
public fun List<SessionEvent>.toNoteItems(): List<RunNote> {
    // `used` is decided by a correction confirming the note, matched by text containment.
    val usedCorrectionTexts = this
        .filter { it.isUserNoteEvent && it.reason == REASON_USER_CORRECTION_APPLIED }
        .mapNotNull { it.text }

    // Notes keep first-seen order; the same trimmed text added twice yields one row.
    return this
        .asSequence()
        .filter { it.isUserNoteAddedEvent }
        .mapNotNull { it.noteText() }
        .distinct()
        .map { note ->
            RunNote(
                text = note,
                used = usedCorrectionTexts.any { it.contains(note) },
            )
        }
        .toList()
}

/**
 * Drops the oldest non-note events until at most [budgetEvents] remain. User-note events
 * (`user_note_added` and `user_correction_applied`) are never dropped, so the returned log
 * always still projects the notes via [toNoteItems]; if the notes alone exceed the budget,
 * the result stays larger than [budgetEvents].
 */
public fun List<SessionEvent>.dropOldestNonNoteEvents(budgetEvents: Int): List<SessionEvent> {
    // Example: 12 events with a budget of 10 gives excess 2, so the two oldest non-note events go;
    // a zero or negative budget drops every non-note event.
    val excess = size - budgetEvents
    if (excess <= 0) return this

    var dropped = 0
    // filter walks oldest to newest and keeps order, so the first non-note events met are the ones
    // dropped; once dropped reaches excess, everything after is kept.
    return filter { event ->
        if (dropped < excess && !event.isUserNoteEvent) {
            dropped++
            false
        } else {
            true
        }
    }
}

/** Whether this is a user-note progress event (a note added or a correction applied). */
public val SessionEvent.isUserNoteEvent: Boolean
    get() = type == SessionEventType.PLAN_PROGRESS &&
        (reason == REASON_USER_NOTE_ADDED || reason == REASON_USER_CORRECTION_APPLIED)

/**
 * Repeats the isUserNoteEvent check, so only PLAN_PROGRESS events with this reason count as added
 * notes.
 */
private val SessionEvent.isUserNoteAddedEvent: Boolean
    get() = isUserNoteEvent && reason == REASON_USER_NOTE_ADDED

/** The note body, trimmed; null when the event carries no usable text. */
private fun SessionEvent.noteText(): String? = text?.trim()?.takeIf { it.isNotEmpty() }

/**
 * These reasons must match the event reason strings exactly; containment is only used on note
 * text.
 */
private const val REASON_USER_NOTE_ADDED = "user_note_added"

private const val REASON_USER_CORRECTION_APPLIED = "user_correction_applied"

/**
 * The note rail under a running/completed turn.
 *
 * Two zones:
 *
 * - **Confirmed** ([notes]): a note contained in [request] is hidden, as is, on an ended run,
 *   a not-yet-used note contained in [sentOn]. The rest show `Note used`, `Note added` while
 *   running, `Note sent as follow-up` when [sendingOn], or `Note not used` otherwise.
 * - **Pending** ([held], typed-but-not-yet-confirmed drafts): `Note sends after this turn`
 *   while running, or `Note not used` once it ends.
 */
@Composable
public fun ColumnScope.RunNotesBlock(
    notes: List<RunNote>,
    held: List<String>,
    ended: Boolean,
    sendingOn: Boolean,
    sentOn: String?,
    request: String?,
    onSend: ((String) -> Unit)?,
) {
    // A note already shown as the request, or (on an ended run) as the sent follow-up, gets no
    // bubble unless it was used.
    val bubbleNotes =
        notes.filter { note ->
            val delivered = request?.contains(note.text) == true
            // On an ended run, an unused note that reappears in the sent follow-up is hidden, so
            // it is not shown twice; a used note keeps its bubble even then.
            val frozenSent = ended && sentOn?.contains(note.text) == true
            !delivered && (note.used || !frozenSent)
        }
    for (note in bubbleNotes) {
        val label =
            when {
                // Used outranks every run state, so a confirmed note reads "used" even after the
                // run ends.
                note.used -> UiText.NOTE_USED
                !ended -> UiText.NOTE_ADDED
                // Only reached on an ended run with an unused note, which then has no send action.
                sendingOn -> UiText.NOTE_SENT_AS_FOLLOW_UP
                else -> UiText.NOTE_NOT_USED
            }
        // A send action is offered only for an unused note on an ended run with no follow-up
        // being sent.
        NoteBubble(
            text = note.text,
            caption = label,
            onSend = if (ended && !note.used && !sendingOn) onSend else null,
        )
    }
    // Held drafts skip the request and sentOn checks, so each draft always gets a bubble.
    for (draft in held) {
        // Held drafts send after a live run; once it ends they are reported as not used.
        NoteBubble(
            text = draft,
            caption = if (ended) UiText.NOTE_NOT_USED else UiText.NOTE_SENDS_AFTER,
            onSend = if (ended && !sendingOn) onSend else null,
        )
    }
}

/**
 * A note as a right-aligned [RequestCard] with its status caption underneath. When [onSend]
 * is set, a "send" button next to the caption passes the note's text to it.
 */
@Composable
private fun ColumnScope.NoteBubble(
    text: String,
    caption: UiText,
    onSend: ((String) -> Unit)?,
) {
    val resolve = LocalStringResolver.current
    Column(
        modifier = Modifier.align(Alignment.End).testTag("engine.session.run_note"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        RequestCard(text = text)
        // Status caption, plus a send action when the note can still be sent.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = resolve(caption),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The button passes the bubble's own text, so a send always carries that note or
            // draft.
            if (onSend != null) {
                TextButton(onClick = { onSend.invoke(text) }) {
                    Text(resolve(UiText.SEND))
                }
            }
        }
    }
}
