package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.DocumentFlagDto

/**
 * What an answer card renders: the answer's [content], its test tags, what a report targets, the
 * [check], the review's [flags] and [review], the [statusMark], the live [progress], and its
 * [actions]. [streaming] marks an answer still arriving; [selectable] whether the body is selectable.
 */
@Immutable
internal data class AnswerCardSpec(
    val content: String,
    val testTag: String,
    val copyTestTag: String,
    val reportKind: ContentReportTargetKind,
    val reportTargetId: String? = null,
    val check: AnswerCheck? = null,
    val flags: List<DocumentFlagDto> = emptyList(),
    val review: List<String> = emptyList(),
    val statusMark: String? = null,
    val progress: OperationProgress? = null,
    val streaming: Boolean = false,
    val actions: AnswerActions = AnswerActions.EMPTY,
    val selectable: Boolean = false,
)
