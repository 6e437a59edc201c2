/*
 * Renders an answer inside an AnswerCard, with test tags and actions chosen by whether the answer
 * is still streaming, and shows the optional status either as a plain label or as progress.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.session.AnswerCheck

@Composable
internal fun AnswerReadingSurface(
    content: String,
    check: AnswerCheck?,
    streaming: Boolean,
    actions: AnswerActions = AnswerActions.EMPTY,
    status: OperationProgress? = null,
) {
    // The streaming flag switches both test tags and replaces the caller's actions with the empty
    // set. A status with null steps gives only its title as the label, otherwise it becomes
    // progress, so at most one of the two is set.
    AnswerCard(
        AnswerCardSpec(
            content = content,
            testTag = if (streaming) "engine.session.streaming_answer" else "engine.session.answer.document",
            copyTestTag = if (streaming) "engine.session.streaming_answer.copy" else "engine.session.answer.document.copy",
            reportKind = ContentReportTargetKind.ANSWER,
            check = check,
            actions = if (streaming) AnswerActions.EMPTY else actions,
            // A status without steps is shown only as a label; one with steps is shown as progress.
            statusMark = status?.title.takeIf { status?.steps == null },
            progress = status.takeIf { status?.steps != null },
            streaming = streaming,
        )
    )
}
