/*
 * Holds a workflow run's status as decoded from a snake_case JSON RPC reply, with each key mapped
 * onto a Kotlin property. Every property has a default, so a reply that leaves out a key still
 * decodes: most fields become null, lists become empty, the booleans become false, and
 * workspaceAvailable becomes true. failureKind is read through LenientFailureKindSerializer rather
 * than the default enum serializer. Two computed properties sort the status for callers without
 * decoding anything further.
 */
package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.error.LenientFailureKindSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two computed flags overlap without matching. BLOCKED counts for needsReconnect but not
 * runIsLive, and PENDING counts only for runIsLive. For example, status null with queuePosition 3
 * gives runIsLive true and needsReconnect false. Status BLOCKED with queuePosition null gives
 * needsReconnect true and runIsLive false. Because these flags derive from status and
 * queuePosition, any new WorkflowStatus value counts toward neither until it is added here.
 */
@Serializable
data class WorkflowRpcStatusResponse(
    val status: WorkflowStatus? = null,
    val suspended: Boolean = false,
    @SerialName("current_phase")
    val currentPhase: String? = null,
    @SerialName("failure_reason")
    val failureReason: String? = null,
    @SerialName("resume_allowed")
    val resumeAllowed: Boolean? = null,
    @SerialName("stopped_phase")
    val stoppedPhase: String? = null,
    @Serializable(with = LenientFailureKindSerializer::class)
    @SerialName("failure_kind")
    val failureKind: FailureKind? = null,
    @SerialName("deliverable_warning")
    val deliverableWarning: String? = null,
    @SerialName("user_message")
    val userMessage: String? = null,
    @SerialName("input_degradations")
    val inputDegradations: List<String> = emptyList(),
    @SerialName("pending_questions")
    val pendingQuestions: List<WorkflowPendingQuestionDto> = emptyList(),
    val command: String? = null,
    @SerialName("command_label")
    val commandLabel: String? = null,
    @SerialName("routed_from")
    val routedFrom: String? = null,
    @SerialName("routing_reason")
    val routingReason: String? = null,
    @SerialName("workspace_available")
    val workspaceAvailable: Boolean = true,
    @SerialName("phase_plan")
    val phasePlan: PhasePlan? = null,
    @SerialName("estimated_minutes_min")
    val estimatedMinutesMin: Int? = null,
    @SerialName("estimated_minutes_max")
    val estimatedMinutesMax: Int? = null,
    @SerialName("elapsed_ms")
    val elapsedMs: Long? = null,
    @SerialName("over_contract")
    val overContract: Boolean? = null,
    val effort: EffortLevel? = null,
    @SerialName("effort_auto")
    val effortAuto: Boolean? = null,
    @SerialName("effort_capped_from")
    val effortCappedFrom: EffortLevel? = null,
    @SerialName("workflow_progress")
    val workflowProgress: Float? = null,
    @SerialName("eta_seconds")
    val etaSeconds: Int? = null,
    val stage: RunStage? = null,
    @SerialName("run_steps")
    val runSteps: List<String>? = null,
    @SerialName("run_step")
    val runStep: Int? = null,
    @SerialName("queue_position")
    val queuePosition: Int? = null,
    val delivered: Boolean = false,
) {
    // True when the status is suspended, running or blocked.
    val needsReconnect: Boolean
        get() = status == WorkflowStatus.SUSPENDED ||
            status == WorkflowStatus.RUNNING ||
            status == WorkflowStatus.BLOCKED

    // True while the run is pending, running or suspended, or still holds a queue position.
    val runIsLive: Boolean
        get() = status == WorkflowStatus.PENDING ||
            status == WorkflowStatus.RUNNING ||
            status == WorkflowStatus.SUSPENDED ||
            queuePosition != null
}
