/*
 * Wraps an answer's text in an AnswerCardModel and hands it to AnswerCard. [streaming] picks
 * between the streaming and document label keys, and their copy-label keys, as string keys. The
 * actions passed through when not streaming may be null, and that null goes into the model
 * unchanged.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.session.AnswerCheck

/**
 * Shows an answer through [AnswerCard]. While streaming, the streaming labels and the default
 * actions are used.
 */
@Composable
fun AnswerReadingSurface(
    content: String,
    check: AnswerCheck?,
    streaming: Boolean,
    actions: SessionFilter? = SessionFilter.EMPTY,
) {
    AnswerCard(
        AnswerCardModel(
            answer = content,
            label = if (streaming) "engine.session.streaming_answer" else "engine.session.answer.document",
            copyLabel = if (streaming) "engine.session.streaming_answer.copy" else "engine.session.answer.document.copy",
            targetKind = ContentReportTargetKind.ANSWER,
            check = check,
            streaming = streaming,
            actions = if (streaming) SessionFilter.EMPTY else actions,
        ),
    )
}
