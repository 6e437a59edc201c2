package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.Serializable

/**
 * Snapshot of a finished run.
 *
 * Fields with defaults may be absent from the serialized form; the rest are
 * required when decoding.
 */
@Serializable
@Immutable
data class CompletedRun(
    val requestText: String?,
    val activityEvents: List<SessionEvent> = emptyList(),
    @Serializable(SessionMessageListSerializer::class)
    val messages: ImmutableList<SessionMessage>,
    val finalResult: String?,
    val terminalPhase: String?,
    val evaluateScore: Double?,
    val evaluateVerdict: String?,
    val deliverableWarning: String? = null,
    val answerCheck: AnswerCheck? = null,
    val routedCommandLabel: String? = null,
    val workflow: String? = null,
    val autoChosenEffort: EffortLevel? = null,
    val effort: EffortLevel? = null,
    val firstWordWaitMs: Long? = null,
    /** The run this one continued from, if any. */
    val continuedFrom: String? = null,
    val earlierFiles: String? = null,
    val requestAttachments: List<String> = emptyList(),
    val artifacts: SessionArtifactsResponse?,
    val sawImplement: Boolean,
    val savedArtifactPath: String?,
    val artifactStorageStatus: ArtifactStorageStatus,
    @Serializable(StringListSerializer::class)
    val generatedFiles: ImmutableList<String>,
    val isFailed: Boolean,
    /** Whether the run halted early without failing. */
    val endedEarly: Boolean = false,
    val failureDetail: String?,
    /** Failure text meant for the user, distinct from [failureDetail]. */
    val failureUserMessage: String? = null,
    val quizSummaries: List<QuizAnswerSummary> = emptyList(),
    val media: List<MediaJobEntry> = emptyList(),
    /** Time the run ended, in milliseconds. */
    val endedAtMs: Long? = null,
    val document: String? = null,
)
