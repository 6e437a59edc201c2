package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.DocumentFlagDto

/**
 * The parametric description of one answer card.
 *
 * @property content The document text of the card.
 * @property testTag Root tag applied once per card.
 * @property copyTestTag Tag on the copy button.
 * @property reportKind Which kind of thing a report on this card is about.
 * @property reportTargetId Optional id of that thing.
 * @property check The document's integrity verdict, or null.
 * @property flags Flags attached to the document.
 * @property review Review entries of the document; empty when it carries none.
 * @property statusMark Optional mark shown for the document.
 * @property progress Live work state of the card, if any.
 * @property streaming True while the document is still being produced.
 * @property actions The channels this card offers.
 * @property selectable Lets the body be selected and copied.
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
