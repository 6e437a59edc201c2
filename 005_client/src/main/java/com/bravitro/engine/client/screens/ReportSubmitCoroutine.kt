package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.report.ContentReportReason

/**
 * The async part of the post-run problem reporter. Read the note, submit it, and settle the
 * sent/failed/sending state fields.
 *
 * @param submit the submission seam (resolves true on success, false on failure).
 * @param reason the selected reason.
 * @param note the note text state field.
 * @param sending the sending flag state field.
 * @param sent the sent flag state field.
 * @param failed the failed flag state field.
 */
internal suspend fun runSuspend(
    submit: suspend (ContentReportReason, String) -> Boolean,
    reason: ContentReportReason,
    note: MutableState<String>,
    sending: MutableState<Boolean>,
    sent: MutableState<Boolean>,
    failed: MutableState<Boolean>,
) {
    // The note is read once before suspending, so edits made during submission are not sent.
    val text = note.value
    val ok = submit(reason, text)
    // Sending is cleared only after submit returns; if submit throws, it stays true and sent and
    // failed keep their prior values.
    sending.value = false
    // Exactly one of sent and failed ends true.
    sent.value = ok
    failed.value = !ok
}
