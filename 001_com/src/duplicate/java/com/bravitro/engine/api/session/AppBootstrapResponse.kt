package com.bravitro.engine.api.session

import com.bravitro.engine.api.cost.UsageSummary
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workspace.FileLimitBand
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bootstrap payload for the app session. Only [active] and [state] are
 * required; every other field is optional and defaults to null.
 */
@Serializable
data class AppBootstrapResponse(
    val active: Boolean,
    val state: String,
    /** Subscription usage summary, if present. */
    val usage: UsageSummary? = null,
    @SerialName("chats_project") val chatsProject: ProjectDto? = null,
    val chats: SessionListResponse? = null,
    /** Subscription expiry as epoch milliseconds. */
    @SerialName("valid_until_epoch_ms") val validUntilEpochMs: Long? = null,
    @SerialName("file_limits") val fileLimits: FileLimitBand? = null,
    @SerialName("max_speed") val maxSpeed: EffortLevel? = null,
)
