package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.error.LenientFailureKindSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Full workflow status returned during reconnect or polling.
 */
@Serializable
data class WorkflowRpcStatusResponse(
    val status: WorkflowStatus? = null,
    val suspended: Boolean = false,
    // Current pipeline phase
    @SerialName("current_phase")
    val currentPhase: String? = null,
    // Why the run failed
    @SerialName("failure_reason")
    val failureReason: String? = null,
    // Server's own resume verdict for this failure; null when not sent.
    @SerialName("resume_allowed")
    val resumeAllowed: Boolean? = null,
    // Where the pipeline paused
    @SerialName("stopped_phase")
    val stoppedPhase: String? = null,
    // Server's structured failure kind; null when not sent. Decoded leniently.
    @SerialName("failure_kind")
    @Serializable(with = LenientFailureKindSerializer::class)
    val failureKind: FailureKind? = null,
    // Warning about the run's deliverable; null when there is none.
    @SerialName("deliverable_warning")
    val deliverableWarning: String? = null,
    // Server-authored copy for the failure headline; null when absent.
    @SerialName("user_message")
    val userMessage: String? = null,
    // Capability-degradation notices for this run.
    // Absent or empty list = no degradation.
    @SerialName("input_degradations")
    val inputDegradations: List<String> = emptyList(),
    // Questions the pipeline is waiting on the user to answer.
    @SerialName("pending_questions")
    val pendingQuestions: List<WorkflowPendingQuestionDto> = emptyList(),
    // Server-side command identifier, not the user-facing label.
    val command: String? = null,
    // User-facing command label.
    @SerialName("command_label")
    val commandLabel: String? = null,
    // The chat that declined and routed this run; null on a real run.
    @SerialName("routed_from")
    val routedFrom: String? = null,
    // The decline's reason string; null on a real run.
    @SerialName("routing_reason")
    val routingReason: String? = null,
    // Whether the workspace for this chat is available.
    @SerialName("workspace_available")
    val workspaceAvailable: Boolean = true,
    // The ordered phase list for this pipeline, if any.
    @SerialName("phase_plan")
    val phasePlan: PhasePlan? = null,
    // Pre-start duration estimate (minutes).
    @SerialName("estimated_minutes_min")
    val estimatedMinutesMin: Int? = null,
    @SerialName("estimated_minutes_max")
    val estimatedMinutesMax: Int? = null,
    // Elapsed milliseconds since the pipeline started.
    @SerialName("elapsed_ms")
    val elapsedMs: Long? = null,
    // Whether the run has exceeded its estimated window.
    @SerialName("over_contract")
    val overContract: Boolean? = null,
    // Overall pipeline progress as a fraction; null when unknown.
    @SerialName("workflow_progress")
    val workflowProgress: Float? = null,
    // Estimated seconds to finish.
    @SerialName("eta_seconds")
    val etaSeconds: Int? = null,
    // The typed run stage.
    @SerialName("stage")
    val stage: RunStage? = null,
    // Step sequence of the run; null for a fixed pipeline.
    @SerialName("run_steps")
    val runSteps: List<String>? = null,
    @SerialName("run_step")
    val runStep: Int? = null,
    // Position in the run queue; null when not queued.
    @SerialName("queue_position")
    val queuePosition: Int? = null,
    // Whether the run produced a deliverable.
    @SerialName("delivered")
    val delivered: Boolean = false,
) {
    // Whether the run is still live and worth reconnecting to.
    val needsReconnect: Boolean
        get() = status == WorkflowStatus.SUSPENDED ||
                status == WorkflowStatus.RUNNING ||
                status == WorkflowStatus.BLOCKED
}
