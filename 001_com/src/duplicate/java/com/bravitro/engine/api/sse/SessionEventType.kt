package com.bravitro.engine.api.sse

import java.util.Locale

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Event types of the session stream. Each constant's serial name is its
// lower-case name; [wireType] differs from it only for [UNKNOWN] and [ERROR].
@Serializable(with = SessionEventTypeSerializer::class)
enum class SessionEventType {
  // Media generation events.
  @SerialName("image_generation") IMAGE_GENERATION,
  @SerialName("audio_generation") AUDIO_GENERATION,

  // Streamed agent output.
  @SerialName("text_delta") TEXT_DELTA,
  // Per-block answer progress.
  @SerialName("answer_progress") ANSWER_PROGRESS,
  // Per-block document progress.
  @SerialName("document_progress") DOCUMENT_PROGRESS,
  // Per-block streamed document text.
  @SerialName("document_delta") DOCUMENT_DELTA,
  // A finished generated document delivered as a downloadable file.
  @SerialName("document_delivered") DOCUMENT_DELIVERED,
  // The web sources backing the answer.
  @SerialName("web_sources") WEB_SOURCES,
  // A tool invocation started (`tool_use`) and its completion (`tool_result`).
  @SerialName("tool_use") TOOL_USE,
  @SerialName("tool_result") TOOL_RESULT,
  // Live output from a running tool.
  @SerialName("tool_output") TOOL_OUTPUT,
  // A permission gate fired.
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
  // A tool call about to start and, below, its completion.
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
  // Per-phase timing telemetry.
  @SerialName("phase_timing") PHASE_TIMING,
  // Per-shard timing telemetry.
  @SerialName("shard_timing") SHARD_TIMING,
  // Terminal turn event.
  @SerialName("done") DONE,
  // Error packet (wire type `session_error`).
  @SerialName("error") ERROR,
  // Debug telemetry: the current phase of the run.
  @SerialName("debug_phase_changed") DEBUG_PHASE_CHANGED,

  // Catch-all type; its wire type is `agent_event`.
  @SerialName("unknown") UNKNOWN,
  // The user edited a mirror slot.
  @SerialName("mirror_edit") MIRROR_EDIT,
  // The user deleted a mirror slot.
  @SerialName("mirror_delete") MIRROR_DELETE,
  @SerialName("material_read") MATERIAL_READ,
  @SerialName("files_needed") FILES_NEEDED,
  // A pack selected a skill.
  @SerialName("pack_selected") PACK_SELECTED,
  @SerialName("skill_delivery") SKILL_DELIVERY,
  @SerialName("domain_state_changed") DOMAIN_STATE_CHANGED,
  // Sensitive-content guard result.
  @SerialName("guard_violation") GUARD_VIOLATION,
  // Session open and close lifecycle.
  @SerialName("session_open") SESSION_OPEN,
  @SerialName("session_close") SESSION_CLOSE,
  @SerialName("bundle_ready") BUNDLE_READY,
  @SerialName("gate_premise") GATE_PREMISE,
  @SerialName("verify_request") VERIFY_REQUEST,
  // Budget threshold warning and exhaustion.
  @SerialName("budget_warning") BUDGET_WARNING,
  @SerialName("budget_exhausted") BUDGET_EXHAUSTED;

  // The constant's name in lower case, e.g. `text_delta`.
  val serialName: String
    get() = name.lowercase(Locale.ROOT)

  // The discriminator value actually seen on the wire. Derived from
  // [serialName], except for [UNKNOWN] and [ERROR].
  val wireType: String
    get() = when (this) {
      // Only these two branches make wireType differ from serialName, so matching an incoming type
      // against serialName alone never finds UNKNOWN or ERROR.
      UNKNOWN -> "agent_event"
      // For example, ERROR has serialName `error` but wireType `session_error`, while every other
      // constant, such as TEXT_DELTA, gives `text_delta` for both.
      ERROR -> "session_error"
      else -> serialName
    }
}
