package com.bravitro.engine.api.sse

import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.error.LenientFailureKindSerializer
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.PhasePlan
import com.bravitro.engine.api.workflow.QueuedBehindDto
import com.bravitro.engine.api.workflow.RunStage
import com.bravitro.engine.api.workspace.FilesNeeded
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Flat envelope; only [type] is required on the wire — absent fields decode to the defaults here. */
@Serializable
public data class SessionEvent(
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
    val recoverable: Boolean = false,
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
    val stage: RunStage? = null,
    @SerialName("run_steps") val runSteps: List<String>? = null,
    @SerialName("run_step") val runStep: Int? = null,
    @SerialName("domain_state") val domainState: Map<String, String>? = null,
    @SerialName("workflow_activity") val workflowActivity: JsonObject? = null,
    @SerialName("evaluate_score") val evaluateScore: Double? = null,
    @SerialName("evaluate_verdict") val evaluateVerdict: String? = null,
    val ts: Long? = null,
    @SerialName("deliverable_warning") val deliverableWarning: String? = null,
    @SerialName("answer_check") val answerCheck: AnswerCheck? = null,
    @SerialName("question_pending") val questionPending: Boolean? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("verify_job") val verifyJob: VerifyJob? = null,
    val budget: BudgetEventPayload? = null,
    @SerialName("phase_plan") val phasePlan: PhasePlan? = null,
    @SerialName("user_message") val userMessage: String? = null,
    @SerialName("failure_kind")
    @Serializable(with = LenientFailureKindSerializer::class) val failureKind: FailureKind? = null,
    val imageGeneration: ImageGenerationJob? = null,
    val audioGeneration: AudioGenerationJob? = null,
    val pictureSeries: SeriesJob? = null,
    @SerialName("redirect_target") val redirectTarget: RedirectTarget? = null,
    @SerialName("queue_position") val queuePosition: Int? = null,
    @SerialName("queued_behind") val queuedBehind: QueuedBehindDto? = null,
    @SerialName("queued_request") val queuedRequest: kotlinx.serialization.json.JsonObject? = null,
    @SerialName("error_code") val errorCode: String? = null,
    @SerialName("web_sources") val webSources: WebSourcesProgress? = null,
    @SerialName("run_summary") val runSummary: RunSummary? = null,
    @SerialName("run_cut") val runCut: String? = null,
    @SerialName("goal_progress") val goalProgress: GoalProgress? = null,
    @SerialName("files_needed") val filesNeeded: FilesNeeded? = null,
    val beat: Boolean? = null,
    val brief: RunBrief? = null,
)
