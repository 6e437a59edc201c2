package com.bravitro.engine.api.sse

import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.error.LenientFailureKindSerializer
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.PhasePlan
import com.bravitro.engine.api.workflow.RunStage
import com.bravitro.engine.api.workspace.FilesNeeded
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One Server-Sent Event of a session stream.
 *
 * This is a coalesced wire shape covering every kind of frame. The client
 * doesn't enforce per-type conditional fields — missing entries simply
 * decode as null (or their default). Consumers switch on [type] and read
 * the fields that event type defines.
 *
 * Snake_case wire keys are mapped explicitly via [SerialName].
 */
@Serializable
data class SessionEvent(
    val type: SessionEventType,

    val messageKind: AssistantMessageKind? = null,

    val text: String? = null,

    @SerialName("user_text") val userText: String? = null,
    @SerialName("user_files") val userFiles: List<String>? = null,
    @SerialName("run_command") val runCommand: String? = null,

    val partial: String? = null,

    @SerialName("tool_call_id") val toolCallId: String? = null,
    val tool: String? = null,
    val action: String? = null,
    val output: String? = null,
    val error: String? = null,
    /**
     * Whether the `error` is one the run survives. Defaults to false.
     */
    val recoverable: Boolean = false,

    /**
     * Whether resuming after a stop is allowed; null when the event
     * doesn't say.
     */
    @SerialName("resume_allowed") val resumeAllowed: Boolean? = null,

    val reason: String? = null,
    val message: String? = null,
    @SerialName("stop_reason") val stopReason: String? = null,

    val questions: List<QuizQuestionDto> = emptyList(),
    @SerialName("questions_language") val questionsLanguage: String? = null,

    @SerialName("phase_id") val phaseId: String? = null,
    @SerialName("duration_ms") val durationMs: Long? = null,
    @SerialName("task_id") val taskId: String? = null,
    @SerialName("tasks_completed") val tasksCompleted: Int? = null,
    @SerialName("tasks_total") val tasksTotal: Int? = null,
    @SerialName("workflow_phase") val workflowPhase: String? = null,
    @SerialName("workflow_progress") val workflowProgress: Float? = null,
    @SerialName("eta_seconds") val etaSeconds: Int? = null,

    /** Run stage, run step labels and the active step. */
    @SerialName("stage") val stage: RunStage? = null,
    @SerialName("run_steps") val runSteps: List<String>? = null,
    @SerialName("run_step") val runStep: Int? = null,

    /** Domain-owned live state. */
    @SerialName("domain_state") val domainState: Map<String, String>? = null,

    /**
     * Generic JSON carrier for workflow activity frames; null when absent.
     */
    @SerialName("workflow_activity") val workflowActivity: JsonObject? = null,

    /** Evaluation score and verdict. */
    @SerialName("evaluate_score") val evaluateScore: Double? = null,
    @SerialName("evaluate_verdict") val evaluateVerdict: String? = null,

    @SerialName("ts") val ts: Long? = null,

    @SerialName("deliverable_warning") val deliverableWarning: String? = null,

    @SerialName("answer_check") val answerCheck: AnswerCheck? = null,

    @SerialName("question_pending") val questionPending: Boolean? = null,

    @SerialName("session_id") val sessionId: String? = null,

    @SerialName("verify_job") val verifyJob: VerifyJob? = null,

    /** Cost-budget payload. */
    @SerialName("budget") val budget: BudgetEventPayload? = null,

    /** The turn's phase plan. */
    @SerialName("phase_plan") val phasePlan: PhasePlan? = null,

    @SerialName("user_message") val userMessage: String? = null,

    /**
     * Why a failure happened. Decoded with a lenient serializer.
     */
    @SerialName("failure_kind")
    @Serializable(with = LenientFailureKindSerializer::class)
    val failureKind: FailureKind? = null,

    /** Image-generation job. */
    val imageGeneration: ImageGenerationJob? = null,

    /** Audio-generation job. */
    val audioGeneration: AudioGenerationJob? = null,

    /** Where the message is redirected. */
    @SerialName("redirect_target") val redirectTarget: RedirectTarget? = null,

    /** Position of the queued message. */
    @SerialName("queue_position") val queuePosition: Int? = null,

    /** The queued request. */
    @SerialName("queued_request") val queuedRequest: JsonObject? = null,

    /** Error code accompanying `error`. */
    @SerialName("error_code") val errorCode: String? = null,

    /** Web-source progress. */
    @SerialName("web_sources") val webSources: WebSourcesProgress? = null,

    /** Per-run summary. */
    @SerialName("run_summary") val runSummary: RunSummary? = null,

    /** Why the run was cut. */
    @SerialName("run_cut") val runCut: String? = null,

    /** Goal checklist progress. */
    @SerialName("goal_progress") val goalProgress: GoalProgress? = null,

    /** Files the run needs. */
    @SerialName("files_needed") val filesNeeded: FilesNeeded? = null,
)
