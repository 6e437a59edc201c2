/*
 * Holds the server's reply to running a command, decoded from snake_case JSON, with two flags
 * derived from status, error and redirect.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.IntentRedirect
import com.bravitro.engine.api.workflow.BudgetWarningDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON decode without error.
 */
@Serializable
public data class CommandExecuteResponse(
    val result: String? = null,
    val error: String? = null,
    val status: String? = null,
    @SerialName("effective_tier") val effectiveTier: String? = null,
    @SerialName("requested_tier") val requestedTier: String? = null,
    @SerialName("budget_warning") val budgetWarning: BudgetWarningDto? = null,
    val redirect: IntentRedirect? = null,
    @SerialName("queue_position") val queuePosition: Int? = null,
) {
    /**
     * True only when the status is "redirect" and a redirect payload is present.
     */
    public val isRedirect: Boolean get() = status == "redirect" && redirect != null

    /**
     * Any non-null error rules out acceptance, whatever the status.
     */
    public val isAccepted: Boolean get() =
        error == null && status in acceptedStatuses
}
