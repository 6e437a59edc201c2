package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.command.IntentRedirect
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server response containing execution result, refusal info, or redirect.
 */
@Serializable
data class CommandExecuteResponse(
    /** Result payload from command execution. */
    val result: String? = null,
    
    /** Error message if execution failed. */
    val error: String? = null,

    /** Server status discriminator (e.g. redirect, stopped). */
    val status: String? = null,

    /** Async job ID. */
    @SerialName("job_id")
    val jobId: String? = null,

    /** The tier actually used. */
    @SerialName("effective_tier")
    val effectiveTier: String? = null,

    /** The tier the caller asked for. */
    @SerialName("requested_tier")
    val requestedTier: String? = null,

    /** Budget warning attached to the response. */
    @SerialName("budget_warning")
    val budgetWarning: BudgetWarningDto? = null,

    /** Server-directed redirect. */
    val redirect: IntentRedirect? = null,

    /** Position of this job in the queue. */
    @SerialName("queue_position")
    val queuePosition: Int? = null,

    /** What this job is queued behind. */
    @SerialName("queued_behind")
    val queuedBehind: QueuedBehindDto? = null
) {
    /** True when this response is a server-directed redirect. */
    fun isRedirect(): Boolean = status == "redirect" && redirect != null

    /**
     * True only when status is exactly "stopped" and no error message is present; a stopped status
     * that carries an error returns false. Unlike isRefusal, which ignores error, this check
     * requires error to be null.
     */
    fun isStopped(): Boolean = error == null && status == "stopped"

    /** True when the server accepted the command for execution. */
    fun isAccepted(): Boolean = error == null && status in ResponseStatuses.acceptedStatuses()

    /** True when the status is one of the refusal statuses. */
    fun isRefusal(): Boolean = status in ResponseStatuses.refusalStatuses()

    /**
     * Companion has no members here; extension functions declared on
     * CommandExecuteResponse.Companion depend on it existing.
     */
    companion object
}
