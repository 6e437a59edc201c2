package com.bravitro.engine.api.sse

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Event types carried in a session's SSE stream, keyed by their wire names. */
@Serializable(with = SessionEventTypeSerializer::class)
public enum class SessionEventType {
    @SerialName("image_generation") IMAGE_GENERATION,
    @SerialName("audio_generation") AUDIO_GENERATION,
    @SerialName("picture_series") PICTURE_SERIES,
    @SerialName("text_delta") TEXT_DELTA,
    @SerialName("answer_progress") ANSWER_PROGRESS,
    @SerialName("document_progress") DOCUMENT_PROGRESS,
    @SerialName("document_delta") DOCUMENT_DELTA,
    @SerialName("document_delivered") DOCUMENT_DELIVERED,
    @SerialName("web_sources") WEB_SOURCES,
    @SerialName("tool_use") TOOL_USE,
    @SerialName("tool_result") TOOL_RESULT,
    @SerialName("tool_output") TOOL_OUTPUT,
    @SerialName("permission_required") PERMISSION_REQUIRED,
    @SerialName("awaiting_input") AWAITING_INPUT,
    @SerialName("quiz_question") QUIZ_QUESTION,
    @SerialName("question") QUESTION,
    @SerialName("plan_progress") PLAN_PROGRESS,
    @SerialName("workflow_phase_changed") WORKFLOW_PHASE_CHANGED,
    @SerialName("implementation_progress") IMPLEMENTATION_PROGRESS,
    @SerialName("task_failed") TASK_FAILED,
    @SerialName("implementation_error") IMPLEMENTATION_ERROR,
    @SerialName("implementer_tool_use") IMPLEMENTER_TOOL_USE,
    @SerialName("implementer_assistant_message") IMPLEMENTER_ASSISTANT_MESSAGE,
    @SerialName("implementer_heartbeat") IMPLEMENTER_HEARTBEAT,
    @SerialName("implementer_reattached") IMPLEMENTER_REATTACHED,
    @SerialName("implementer_reaped") IMPLEMENTER_REAPED,
    @SerialName("implementer_cancelled") IMPLEMENTER_CANCELLED,
    @SerialName("tool_call_starting") TOOL_CALL_STARTING,
    @SerialName("tool_call_completed") TOOL_CALL_COMPLETED,
    @SerialName("awaiting_skills") AWAITING_SKILLS,
    @SerialName("workflow_complete") WORKFLOW_COMPLETE,
    @SerialName("workflow_failed") WORKFLOW_FAILED,
    @SerialName("workflow_declined") WORKFLOW_DECLINED,
    @SerialName("workflow_queued") WORKFLOW_QUEUED,
    @SerialName("workflow_queue_cancelled") WORKFLOW_QUEUE_CANCELLED,
    @SerialName("run_summary") RUN_SUMMARY,
    @SerialName("goal_consent") GOAL_CONSENT,
    @SerialName("phase_timing") PHASE_TIMING,
    @SerialName("shard_timing") SHARD_TIMING,
    @SerialName("done") DONE,
    @SerialName("error") ERROR,
    @SerialName("debug_phase_changed") DEBUG_PHASE_CHANGED,
    @SerialName("unknown") UNKNOWN,
    @SerialName("mirror_edit") MIRROR_EDIT,
    @SerialName("mirror_delete") MIRROR_DELETE,
    @SerialName("material_read") MATERIAL_READ,
    @SerialName("files_needed") FILES_NEEDED,
    @SerialName("pack_selected") PACK_SELECTED,
    @SerialName("skill_delivery") SKILL_DELIVERY,
    @SerialName("domain_state_changed") DOMAIN_STATE_CHANGED,
    @SerialName("guard_violation") GUARD_VIOLATION,
    @SerialName("session_open") SESSION_OPEN,
    @SerialName("session_close") SESSION_CLOSE,
    @SerialName("bundle_ready") BUNDLE_READY,
    @SerialName("gate_premise") GATE_PREMISE,
    @SerialName("verify_request") VERIFY_REQUEST,
    @SerialName("budget_warning") BUDGET_WARNING,
    @SerialName("budget_exhausted") BUDGET_EXHAUSTED,
    /**
     * This semicolon ends the entry list so that the companion and members can follow.
     */
    ;

    public companion object {
        public fun serializer(): KSerializer<SessionEventType> = SessionEventTypeSerializer
    }

    /** The lowercase enum name, which matches the wire slug. */
    public val serialName: String
        get() = name.lowercase()

    /**
     * The wire `type` identifier for this value — the [serialName] slug,
     * except [UNKNOWN] emits `"agent_event"` and [ERROR] emits `"session_error"`.
     */
    public val wireType: String get() = when (this) {
        // These two override the slug, so wireType never yields "unknown" or "error". Code that
        // compares wireType against those words will not match UNKNOWN or ERROR.
        UNKNOWN -> "agent_event"
        ERROR -> "session_error"
        else -> serialName
    }
}
